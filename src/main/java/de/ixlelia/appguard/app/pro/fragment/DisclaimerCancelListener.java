/*
 * Writes false as the disclaimer preference through the dialog and then dismisses it. Unlike the
 * accept path, nothing is reported to the target fragment.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Executed when the user declines the
 * {@link AppDetailsFragment.DisclaimerDialogFragment}.
 */
class DisclaimerCancelListener implements OnClickListener {

	final AppDetailsFragment.DisclaimerDialogFragment dialog;

	DisclaimerCancelListener(AppDetailsFragment.DisclaimerDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.saveDisclaimerPreference(false);
		dialog.dismiss();
	}

}
