package de.ixlelia.appguard.app.pro.fragment;

import android.database.DataSetObserver;

/**
 * Keeps the log list's selection on its last row whenever the adapter data changes.
 */
class LogScrollObserver extends DataSetObserver {

    final LogFragment logFragment;

    LogScrollObserver(LogFragment logFragment) {
        this.logFragment = logFragment;
    }

    /**
     * Scroll to the end of the list whenever the data set changes.
     */
    @Override
    public void onChanged() {
        // With an empty adapter this passes -1 to setSelection.
        logFragment.getListView().setSelection(logFragment.adapter.getCount() - 1);
    }
}
