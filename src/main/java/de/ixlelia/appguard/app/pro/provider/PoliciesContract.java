package de.ixlelia.appguard.app.pro.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Describes policy URIs supported by the {@link AppProvider} and their associated data columns.
 */
public final class PoliciesContract implements BaseColumns {

    public static final String POLICIES_TYPE = "vnd.android.cursor.dir/vnd." + ProviderUris.AUTHORITY + ".policy";
    public static final String POLICY_TYPE = "vnd.android.cursor.item/vnd." + ProviderUris.AUTHORITY + ".policy";

    /**
     * Database table name, corresponds to {@link #policiesUri}.
     */
    public static final String TABLE_NAME = "policies";

    /**
     * URI of all policies.
     */
    public static final Uri policiesUri = Uri.withAppendedPath(ProviderUris.contentUri, TABLE_NAME);

    /**
     * Column name of a policy's protection level, corresponds to {@link #policiesUri}.
     */
    public static final String PROTECTION_LEVEL = "protectionLevel";


    /**
     * @param policyId a policy identifier.
     *
     * @return a content URI referring to a specific policy.
     */
    public static Uri getPolicyUri(long policyId) {
        // For example, policy 3 gives .../policies/3, which the provider matches as POLICY.
        return ContentUris.withAppendedId(policiesUri, policyId);
    }

    /**
     * Extract the policy identifier from a content URI referring to a specific policy.
     *
     * @param uri a URI supplied by {@link #getPolicyUri(long)}.
     *
     * @return the policy identifier contained in the URI.
     *
     * @see #getPolicyUri(long)
     */
    public static String getPolicyId(Uri uri) {
        // Segment 1 of policies/3 is "3".
        return uri.getPathSegments().get(1);
    }
}
