package de.ixlelia.appguard.app.pro.fragment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.provider.Settings;

/**
 * Redirect the user to the device settings where the "Unknown Sources" option
 * can be enabled by the user.
 */
class UnknownSourcesOkListener implements OnClickListener {

	final AppDetailsFragment.UnknownSourcesDialogFragment dialog;

	UnknownSourcesOkListener(AppDetailsFragment.UnknownSourcesDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		Intent settings = new Intent(Settings.ACTION_SECURITY_SETTINGS);
		// The dialog fragment launches the intent, so it must still be attached when this runs.
		// Dismissal comes after.
		dialog.startActivity(settings);
		dialog.dismiss();
	}

}
