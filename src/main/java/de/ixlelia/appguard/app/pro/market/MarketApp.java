package de.ixlelia.appguard.app.pro.market;

/**
 * Wraps the object passed in and exposes two of its values as title and version code.
 */
public class MarketApp {
    private final com.b.a.a.a.a.c app;

    public MarketApp(com.b.a.a.a.a.c app) {
        this.app = app;
    }

    public String getTitle() {
        return app.g();
    }

    public int getVersionCode() {
        return app.E();
    }
}
