/*
 * Negative button of the restore confirmation dialog. It only dismisses the dialog, so the target
 * fragment gets no result call.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ConfirmRestoreCancelListener implements OnClickListener {
	final AppDetailsFragment.ConfirmRestoreDialogFragment dialog;

	ConfirmRestoreCancelListener(AppDetailsFragment.ConfirmRestoreDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.dismiss();
	}
}
