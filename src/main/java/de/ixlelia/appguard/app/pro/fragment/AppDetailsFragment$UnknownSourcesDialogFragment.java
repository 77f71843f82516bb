package de.ixlelia.appguard.app.pro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import de.ixlelia.appguard.app.pro.R;

/**
 * Shown when installing from unknown sources is disabled. It has no target fragment or request
 * code, so the blocked flow does not resume and the user has to start it again.
 */
public class AppDetailsFragment$UnknownSourcesDialogFragment extends DialogFragment {

  public static AppDetailsFragment$UnknownSourcesDialogFragment newInstance() {
    return new AppDetailsFragment$UnknownSourcesDialogFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A null root means the layout's own layout params are ignored; the dialog sizes the view
    // itself.
    View view = View.inflate(getActivity(), R.layout.fragment_unknown_sources, null);

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.unknown_sources)
        .setView(view)
        .setPositiveButton(R.string.ok, new UnknownSourcesOkListener(this))
        .setNegativeButton(R.string.cancel, new UnknownSourcesCancelListener(this))
        .create();
  }
}
