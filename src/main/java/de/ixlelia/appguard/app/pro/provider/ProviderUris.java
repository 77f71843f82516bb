package de.ixlelia.appguard.app.pro.provider;

import android.net.Uri;

/**
 * Contains URIs to interact with app data provided by the {@link AppProvider}.
 */
public final class ProviderUris {

    /**
     * Every URI pattern, content URI and MIME type of the provider is built from this authority.
     */
    static final String AUTHORITY = "de.ixlelia.appguard.app.pro.provider.AppProvider";

    /**
     * Main content URI of the provider.
     */
    static final Uri contentUri = Uri.parse("content://" + AUTHORITY);
}
