package de.ixlelia.appguard.app.pro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import de.ixlelia.appguard.app.pro.R;

/**
 * Data-loss warning shown before install or restore. Its "don't show again" checkbox writes the
 * preference that AppDetailsFragment reads to skip this dialog.
 */
public class AppDetailsFragment$DataLossDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

  public static AppDetailsFragment$DataLossDialogFragment newInstance(AppDetailsFragment fragment, int requestCode, String appName) {

    Bundle args = new Bundle();
    args.putString("appName", appName);

    AppDetailsFragment$DataLossDialogFragment dialog = new AppDetailsFragment$DataLossDialogFragment();
    dialog.setTargetFragment(fragment, requestCode);
    dialog.setArguments(args);

    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // "appName" from the arguments fills the format placeholder in the message.
    final String message = getString(R.string.inline_data_loss_message, getArguments().getString("appName"));

    // This first dialog is created only to obtain a layout inflater; the dialog returned below is
    // a separate one.
    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
    View dontShowAgainView = dialog.getLayoutInflater().inflate(R.layout.dialog_view_dont_show_again, null, false);
    CheckBox dontShowAgain = (CheckBox) dontShowAgainView.findViewById(R.id.checkbox_dont_show_again);
    dontShowAgain.setOnCheckedChangeListener(this);

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.inline_data_loss_title)
        .setView(dontShowAgainView)
        .setMessage(message)
        .setPositiveButton(R.string.ok, new DataLossOkListener(this))
        .setNegativeButton(R.string.cancel, new DataLossCancelListener(this))
        .create();
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    saveDataLossPreference(isChecked);
  }

  final void saveDataLossPreference(boolean hide) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // The key must match isDataLossWarningHidden. apply() writes to disk asynchronously.
    preferences.edit().putBoolean("hide_data_loss_warning", hide).apply();
  }
}
