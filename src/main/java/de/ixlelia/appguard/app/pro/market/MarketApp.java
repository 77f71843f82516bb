/*
 * Wraps one app entry from a store search result and exposes its title, decoded from UTF-8 bytes,
 * and its version code.
 */
package de.ixlelia.appguard.app.pro.market;

public class MarketApp {
    private final com.store.client.api.proto.model.AppInfo app;

    public MarketApp(com.store.client.api.proto.model.AppInfo app) {
        this.app = app;
    }

    public String getTitle() {
        return app.getTitle().toStringUtf8();
    }

    public int getVersionCode() {
        return app.getVersionCode();
    }
}
