/*
 * Positive button of the restore confirmation dialog. It reports RESULT_OK with the dialog's
 * target request code to the target fragment and then dismisses. The cast fails unless the target
 * is an AppDetailsFragment.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ConfirmRestoreOkListener implements OnClickListener {
	final AppDetailsFragment.ConfirmRestoreDialogFragment dialog;

	ConfirmRestoreOkListener(AppDetailsFragment.ConfirmRestoreDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		AppDetailsFragment target = (AppDetailsFragment) dialog
				.getTargetFragment();
		target.onActivityResult(dialog.getTargetRequestCode(),
				Activity.RESULT_OK, null);
		dialog.dismiss();
	}

}
