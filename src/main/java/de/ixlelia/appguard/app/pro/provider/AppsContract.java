package de.ixlelia.appguard.app.pro.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Describes app URIs supported by the {@link AppProvider} and their associated data columns.
 */
public final class AppsContract implements BaseColumns {

    public static final String APPS_TYPE = "vnd.android.cursor.dir/vnd." + ProviderUris.AUTHORITY + ".app";
    public static final String APP_TYPE = "vnd.android.cursor.item/vnd." + ProviderUris.AUTHORITY + ".app";
    /**
     * Compared with policies.protectionLevel in the provider's dangerous and normal setting
     * counts.
     */
    public static final int DANGEROUS_POLICY_PROTECTION_LEVEL = 1;
    public static final int NORMAL_POLICY_PROTECTION_LEVEL = 0;

    /**
     * Database table name, corresponds to {@link #appsUri}.
     */
    public static final String TABLE_NAME = "apps";

    /**
     * URI of all apps.
     */
    public static final Uri appsUri = Uri.withAppendedPath(ProviderUris.contentUri, TABLE_NAME);

    /**
     * URI of recommended apps. 
     */
    public static final Uri recommendedUri = Uri.withAppendedPath(appsUri, "recommended");

    /**
     * URI of monitored apps. 
     */
    public static final Uri monitoredUri = Uri.withAppendedPath(appsUri, "monitored");

    /**
     * URI of not monitored apps. 
     */
    public static final Uri unmonitoredUri = Uri.withAppendedPath(appsUri, "unmonitored");

    /**
     * Column name of an app package, corresponds to {@link #appsUri}.
     */
    public static final String PACKAGE_NAME = "packageName";

    /**
     * Column name of an app's monitoring flag, corresponds to {@link #appsUri}.
     */
    public static final String MONITORED = "monitored";

    /**
     * Column name of an app's trust flag, corresponds to {@link #appsUri}.
     */
    public static final String TRUSTED = "trusted";

    /**
     * Column name of an app's permission risk score, corresponds to {@link #appsUri}.
     */
    public static final String RISK_SCORE = "riskScore";

    /**
     * Column name of an app's dangerous policy setting count, corresponds to {@link #appsUri}.
     */
    public static final String DANGEROUS_SETTING_COUNT = "dangerous";

    /**
     * Column name of an app's normal policy setting count, corresponds to {@link #appsUri}.
     */
    public static final String NORMAL_SETTING_COUNT = "normal";


    /**
     * @param appId the app identifier.
     *
     * @return a content URI referring to a specific app.
     */
    public static Uri getAppUri(long appId) {
        return ContentUris.withAppendedId(appsUri, appId);
    }

    /**
     * @param packageName an app's package name.
     *
     * @return a content URI referring to a specific app.
     */
    public static Uri getPackageUri(String packageName) {
        return appsUri.buildUpon().appendPath("package").appendPath(packageName).build();
    }

    /**
     * Extract the app identifier from a content URI referring to a specific app.
     *
     * @param uri a URI supplied by {@link #getAppUri(long)}.
     *
     * @return the app identifier contained in the URI.
     *
     * @see #getAppUri(long)
     */
    public static String getAppId(Uri uri) {
        // Segment 1 of apps/17 is "17". Because the position is fixed, apps/17/hosts works too.
        // The id is returned as a string for binding as a selection argument.
        return uri.getPathSegments().get(1);
    }

    /**
     * Extract an app's package name from a content URI referring to a specific app.
     *
     * @param uri a URI supplied by {@link #getPackageUri(String)}.
     *
     * @return the app's package name contained in the URI.
     *
     * @see #getPackageUri(String)
     */
    static String getPackageName(Uri uri) {
        // Segment 2 of apps/package/<name>/... is the package name for every package-based URI,
        // including logs and hosts. Shorter paths make get throw IndexOutOfBoundsException.
        return uri.getPathSegments().get(2);
    }
}
