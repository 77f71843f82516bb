package de.ixlelia.appguard.app.pro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.provider.LogsContract;

/**
 * Confirmation dialog displayed to the user when tapping on the clear menu
 * item.
 */
public class LogFragment$ClearLogFragment extends SherlockDialogFragment {

	public LogFragment$ClearLogFragment() {
	}

	/**
	 * The package name travels in the arguments, where clearLog reads it back.
	 */
	public static LogFragment$ClearLogFragment newInstance(String packageName) {
		Bundle args = new Bundle();
		args.putString("package_name", packageName);
		LogFragment$ClearLogFragment retVal = new LogFragment$ClearLogFragment();
		retVal.setArguments(args);
		return retVal;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so the dialog closes only through OK or Cancel.
		builder.setTitle(R.string.dialog_clear_log_title)
				.setMessage(R.string.dialog_clear_log_message)
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new ClearLogConfirmListener(this))
				.setNegativeButton(R.string.cancel,
						new ClearLogCancelListener(this));
		return builder.create();
	}

	final void clearLog() {
		Bundle args = getArguments();
		String packageName = args.getString("package_name");
		ContentResolver resolver = getActivity().getContentResolver();
		Uri uri = LogsContract.getPackageLogsUri(packageName);
		// A null selection removes every row under this package's log URI.
		resolver.delete(uri, null, null); // delete all
	}

}
