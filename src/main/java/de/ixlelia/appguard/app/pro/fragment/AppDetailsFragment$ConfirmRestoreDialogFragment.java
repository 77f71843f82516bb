package de.ixlelia.appguard.app.pro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.ixlelia.appguard.app.pro.R;

/**
 * Asks whether to restore although no backup exists. The request code given to setTargetFragment
 * is how a confirmation resumes restoreApp in AppDetailsFragment.
 */
public class AppDetailsFragment$ConfirmRestoreDialogFragment extends DialogFragment {

  public static AppDetailsFragment$ConfirmRestoreDialogFragment newInstance(AppDetailsFragment fragment, int requestCode) {
    AppDetailsFragment$ConfirmRestoreDialogFragment dialog = new AppDetailsFragment$ConfirmRestoreDialogFragment();
    dialog.setTargetFragment(fragment, requestCode);

    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.restore_nonexisting_backup_title)
        .setMessage(R.string.restore_nonexisting_backup_message)
        .setPositiveButton(R.string.ok, new ConfirmRestoreOkListener(this))
        .setNegativeButton(R.string.cancel, new ConfirmRestoreCancelListener(this))
        .create();
  }
}
