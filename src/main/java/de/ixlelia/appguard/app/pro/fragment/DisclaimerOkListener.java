/*
 * Passes acceptance of the disclaimer dialog to its target AppDetailsFragment as onActivityResult
 * with RESULT_OK, the dialog's target request code and a null intent, then dismisses the dialog.
 * Unlike the decline path, no preference is saved here.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Runs when the user accepts the
 * {@link AppDetailsFragment.DisclaimerDialogFragment}.
 */
class DisclaimerOkListener implements OnClickListener {

	final AppDetailsFragment.DisclaimerDialogFragment dialog;

	DisclaimerOkListener(AppDetailsFragment.DisclaimerDialogFragment dialog) {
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
