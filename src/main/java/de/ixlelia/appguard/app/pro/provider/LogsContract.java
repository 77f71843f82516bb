package de.ixlelia.appguard.app.pro.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Describes log URIs supported by the {@link AppProvider} and their associated data columns.
 */
public final class LogsContract implements BaseColumns {

    public static final String LOGS_TYPE = "vnd.android.cursor.dir/vnd." + ProviderUris.AUTHORITY + ".log";
    public static final String LOG_TYPE = "vnd.android.cursor.item/vnd." + ProviderUris.AUTHORITY + ".log";

    /**
     * Database table name, corresponds to {@link #logsUri}.
     */
    public static final String TABLE_NAME = "logs";

    /**
     * URI of all logs.
     */
    public static final Uri logsUri = Uri.withAppendedPath(ProviderUris.contentUri, TABLE_NAME);

    /**
     * Column name of an app identifier, corresponds to {@link #logsUri}.
     */
    public static final String APP_ID = "appId";

    /**
     * Column name of log entry's date, corresponds to {@link #logsUri}.
     */
    public static final String DATE = "date";

    /**
     * Column name of log entry's type, corresponds to {@link #logsUri}.
     */
    public static final String TYPE = "type";

    /**
     * Column name of a log message, corresponds to {@link #logsUri}.
     */
    public static final String MESSAGE = "message";


    /**
     * @param packageName an app's package name.
     *
     * @return a content URI pointing to the logs of a specific app.
     */
    public static Uri getPackageLogsUri(String packageName) {
        // For example, .../apps/package/<name>/logs.
        return Uri.withAppendedPath(AppsContract.getPackageUri(packageName), "logs");
    }

    /**
     * @param packageName an app's package name.
     *
     * @return a content URI pointing to the public logs of a specific app.
     */
    public static Uri getPublicPackageLogsUri(String packageName) {
        // The provider accepts this URI only for insert. Query, update and delete throw.
        return Uri.withAppendedPath(getPackageLogsUri(packageName), "public");
    }

    /**
     * Extract an app's package name from a content URI referring logs of a specific app.
     *
     * @param uri a URI supplied by {@link #getPackageLogsUri(String)}
     * or {@link #getPublicPackageLogsUri(String)}.
     *
     * @return the app's package name contained in the URI.
     *
     * @see #getPackageLogsUri(String)
     * @see #getPublicPackageLogsUri(String)
     */
    static String getPackageName(Uri uri) {
        // The package name is at segment 2 in both the plain and the public URI.
        return AppsContract.getPackageName(uri);
    }

    /**
     * Extract the log identifier from a content URI referring to a specific log entry.
     *
     * @param uri a URI containing a log identifier.
     *
     * @return the log identifier contained in the URI.
     */
    public static String getLogId(Uri uri) {
        // Segment 1 of logs/42 is "42".
        return uri.getPathSegments().get(1);
    }
}
