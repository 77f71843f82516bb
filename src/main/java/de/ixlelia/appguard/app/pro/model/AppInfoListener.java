/*
 * Callback that ObservableAppInfo calls, passing itself, each time it notifies its listeners.
 */
package de.ixlelia.appguard.app.pro.model;

public interface AppInfoListener {
    void onAppInfoChanged(ObservableAppInfo appInfo);
}
