/*
 * Passes acceptance of the data-loss dialog to its target AppDetailsFragment as onActivityResult
 * with RESULT_OK, the dialog's target request code and no data intent, then dismisses the dialog.
 * No preference is written on this path.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Runs when the user accepts the {@link AppDetailsFragment.DataLossDialogFragment}.
 */
class DataLossOkListener implements OnClickListener {

	final AppDetailsFragment.DataLossDialogFragment dialog;

	DataLossOkListener(AppDetailsFragment.DataLossDialogFragment dialog) {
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
