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
 * Disclaimer shown before an inline install. Its "don't show again" checkbox writes the preference
 * that AppDetailsFragment reads to skip this dialog.
 */
public class AppDetailsFragment$DisclaimerDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

  public static AppDetailsFragment$DisclaimerDialogFragment newInstance(AppDetailsFragment fragment, int requestCode, String appName) {

    Bundle args = new Bundle();
    args.putString("appName", appName);

    AppDetailsFragment$DisclaimerDialogFragment dialog = new AppDetailsFragment$DisclaimerDialogFragment();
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
    final String message = getString(R.string.inline_disclaimer_message, getArguments().getString("appName"));

    // This first dialog is created only to obtain a layout inflater; the dialog returned below is
    // a separate one.
    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
    View dontShowAgainView = dialog.getLayoutInflater().inflate(R.layout.dialog_view_dont_show_again, null, false);
    CheckBox dontShowAgain = (CheckBox) dontShowAgainView.findViewById(R.id.checkbox_dont_show_again);
    dontShowAgain.setOnCheckedChangeListener(this);

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.inline_disclaimer_title)
        .setView(dontShowAgainView)
        .setMessage(message)
        .setPositiveButton(R.string.ok, new DisclaimerOkListener(this))
        .setNegativeButton(R.string.cancel, new DisclaimerCancelListener(this))
        .create();
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    saveDisclaimerPreference(isChecked);
  }

  final void saveDisclaimerPreference(boolean hide) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // The key must match isDisclaimerHidden. apply() writes to disk asynchronously.
    preferences.edit().putBoolean("hide_inline_disclaimer", hide).apply();
  }
}
