/*
 * Dialog button handler that passes the click to the fragment's clearLog method, ignoring which
 * button or dialog raised it.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.content.DialogInterface;

class ClearLogConfirmListener implements DialogInterface.OnClickListener {

    final LogFragment.ClearLogFragment fragment;

    ClearLogConfirmListener(LogFragment.ClearLogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        fragment.clearLog();
    }
}
