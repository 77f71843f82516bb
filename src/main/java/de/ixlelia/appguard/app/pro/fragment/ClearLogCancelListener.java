/*
 * Dialog button handler that dismisses the clear-log fragment it holds, ignoring which button or
 * dialog raised the click.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.content.DialogInterface;

class ClearLogCancelListener implements DialogInterface.OnClickListener {

    final LogFragment.ClearLogFragment fragment;

    ClearLogCancelListener(LogFragment.ClearLogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();
    }
}
