/*
 * Negative button of the unknown-sources dialog held in the final field. The click arguments are
 * ignored, and dismiss is the only call made.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Closes the dialog without opening the device settings.
 */
class UnknownSourcesCancelListener implements OnClickListener {
	final AppDetailsFragment.UnknownSourcesDialogFragment dialog;

	UnknownSourcesCancelListener(AppDetailsFragment.UnknownSourcesDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.dismiss();
	}

}
