/*
 * Adds change notification to AppInfo: every reload from a cursor, including one given a null
 * cursor, is followed by a call to each registered listener.
 */
package de.ixlelia.appguard.app.pro.model;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Set;

public class ObservableAppInfo extends AppInfo {
    /**
     * Kept in a HashSet, so a listener added twice is registered only once and callbacks come in
     * no fixed order.
     */
    private final Set<AppInfoListener> listeners = new HashSet<AppInfoListener>();

    public ObservableAppInfo(String packageName) {
        super(packageName);
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);
        notifyListeners();
    }

    public void addListener(AppInfoListener listener) {
        listeners.add(listener);
    }

    public void notifyListeners() {
        for (AppInfoListener listener : listeners) {
            listener.onAppInfoChanged(this);
        }
    }
}
