package de.ixlelia.appguard.app.pro.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Describes host URIs supported by the {@link AppProvider} and their associated data columns.
 */
public final class HostsContract implements BaseColumns {

    public static final String HOSTS_TYPE = "vnd.android.cursor.dir/vnd." + ProviderUris.AUTHORITY + ".host";
    public static final String HOST_TYPE = "vnd.android.cursor.item/vnd." + ProviderUris.AUTHORITY + ".host";

    /**
     * Database table name, corresponds to {@link #hostsUri}.
     */
    public static final String TABLE_NAME = "hosts";

    /**
     * URI of all hosts.
     */
    public static final Uri hostsUri = Uri.withAppendedPath(ProviderUris.contentUri, TABLE_NAME);

    /**
     * Column name of an app identifier, corresponds to {@link #hostsUri}.
     */
    public static final String APP_ID = "appId";

    /**
     * Column name of a host name, corresponds to {@link #hostsUri}.
     */
    public static final String HOST = "host";

    /**
     * Column name of a host status, corresponds to {@link #hostsUri}.
     */
    public static final String STATE = "state";


    /**
     * @return a content URI pointing to all hosts of an app.
     */
    public static Uri getAppHostsUri(long appId) {
        // For example, app 17 gives .../apps/17/hosts, which the provider matches as APP_HOSTS.
        return AppsContract.getAppUri(appId).buildUpon().appendPath("hosts").build();
    }

    /**
     * @return a content URI pointing to all hosts of an app.
     */
    public static Uri getPackageHostsUri(String packageName) {
        // For example, .../apps/package/<name>/hosts.
        return Uri.withAppendedPath(AppsContract.getPackageUri(packageName), "hosts");
    }

    /**
     * @return a content URI pointing to all public hosts of an app.
     */
    public static Uri getPublicPackageHostsUri(String packageName) {
        // The provider queries and inserts through this URI just like the plain one, but it
        // rejects deletes through it.
        return Uri.withAppendedPath(getPackageHostsUri(packageName), "public");
    }

    /**
     * Extract the host identifier from a content URI referring to a specific host.
     *
     * @param uri a URI supplied by {@link #getHostUri(long)}.
     *
     * @return the host identifier contained in the URI.
     *
     * @see #getHostUri(long)
     */
    static String getHostId(Uri uri) {
        // Segment 1 of hosts/5 is "5".
        return uri.getPathSegments().get(1);
    }

    /**
     * Extract the app identifier from a content URI referring to hosts of an app.
     *
     * @param uri a URI supplied by {@link #getAppHostsUri(long)}.
     *
     * @return the app id contained in the URI.
     *
     * @see #getAppHostsUri(long)
     */
    static String getAppId(Uri uri) {
        // apps/17/hosts keeps the app id at segment 1, the same position as apps/17.
        return AppsContract.getAppId(uri);
    }

    /**
     * Extract an app's package name from a content URI referring to hosts of an app.
     *
     * @param uri a URI supplied by {@link #getPackageHostsUri(String)}
     * or {@link #getPublicPackageHostsUri(String)}.
     *
     * @return the app's package name contained in the URI.
     *
     * @see #getPackageHostsUri(String)
     * @see #getPublicPackageHostsUri(String)
     */
    static String getPackageName(Uri uri) {
        // The package name is at segment 2 in both the plain and the public URI.
        return AppsContract.getPackageName(uri);
    }

    /**
     * @param hostId a host identifier.
     *
     * @return the content URI of a specific host.
     */
    public static Uri getHostUri(long hostId) {
        return ContentUris.withAppendedId(hostsUri, hostId);
    }
}
