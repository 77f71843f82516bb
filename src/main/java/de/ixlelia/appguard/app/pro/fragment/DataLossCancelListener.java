/*
 * Writes false as the data-loss preference through the dialog and then dismisses it. Unlike the
 * accept path, the target fragment receives no onActivityResult call.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Executed when the user declines the
 * {@link AppDetailsFragment.DataLossDialogFragment}.
 */
class DataLossCancelListener implements OnClickListener {

	final AppDetailsFragment.DataLossDialogFragment dialog;

	DataLossCancelListener(AppDetailsFragment.DataLossDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.saveDataLossPreference(false);
		dialog.dismiss();
	}

}
