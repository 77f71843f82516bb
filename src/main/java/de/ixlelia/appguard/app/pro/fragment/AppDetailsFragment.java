/*
 * Shows one app's details screen and drives the jobs that monitor, update or restore that app. The
 * app's row is read from a content provider by a CursorLoader into an ObservableAppInfo. Its
 * change callbacks, along with job state and progress callbacks, are posted to the UI thread for
 * the AppDetailsView. A job for the package is taken from JobRegistry on creation or built by one
 * of three flows, each gated by confirmation dialogs that target this fragment with request codes
 * onActivityResult maps back to the flow. JobService is bound from onStart to onStop, and the
 * fragment is attached to the job's observers and INSTALL/UNINSTALL listeners from onResume to
 * onPause.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.jobs.core.Job;
import de.ixlelia.appguard.app.pro.jobs.core.InlinedJob;
import de.ixlelia.appguard.app.pro.jobs.core.JobHandler;
import de.ixlelia.appguard.app.pro.jobs.core.JobObserver;
import de.ixlelia.appguard.app.pro.jobs.core.JobRegistry;
import de.ixlelia.appguard.app.pro.jobs.core.RestoredJob;
import de.ixlelia.appguard.app.pro.jobs.core.UpdatedJob;
import de.ixlelia.appguard.app.pro.job.result.ActionResult;
import de.ixlelia.appguard.app.pro.job.step.StepState;
import de.ixlelia.appguard.app.pro.job.step.StepType;
import de.ixlelia.appguard.app.pro.model.AppInfo;
import de.ixlelia.appguard.app.pro.model.AppInfoListener;
import de.ixlelia.appguard.app.pro.model.ObservableAppInfo;
import de.ixlelia.appguard.app.pro.model.policy.PolicyWriter;
import de.ixlelia.appguard.app.pro.view.AppDetailsListener;
import de.ixlelia.appguard.app.pro.view.AppDetailsView;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.security.AppBackupUtils;
import de.ixlelia.appguard.app.pro.service.JobService;
import de.shared.support.app.util.PermissionHelper;

public class AppDetailsFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, JobObserver, JobHandler, AppInfoListener, AppDetailsListener {

  private static final String TAG = "AppDetailsFragment";

  private static final String ARG_PACKAGE_NAME = "packageName";

  private static final String DLG_TAG_CONFIRM_RESTORE = "CONFIRM_RESTORE_DIALOG";
  private static final String DLG_TAG_DISCLAIMER = "DISCLAIMER_DIALOG";
  private static final String DLG_TAG_DATA_LOSS = "DATA_LOSS_DIALOG";
  private static final String DLG_TAG_UNKNOWN_SOURCES = "UNKNOWN_SOURCES_DIALOG";

  /**
   * Code 0 is for activities a job asks this fragment to launch; codes 1 to 4 are handed to the
   * dialogs, and each names the check the user has just passed, so the flow can resume past it.
   */
  private static final int ACTIVITY_RESULT_CHILD_PROCESS = 0;
  private static final int ACTIVITY_RESULT_CONTINUE_INLINE_WITHOUT_WARNING = 1;
  private static final int ACTIVITY_RESULT_CONTINUE_INLINE_WITHOUT_DISCLAIMER = 2;
  private static final int ACTIVITY_RESULT_CONTINUE_RESTORE_WITHOUT_WARNING = 3;
  private static final int ACTIVITY_RESULT_CONTINUE_RESTORE_WITHOUT_BACKUP = 4;

  AppDetailsView detailsView;
  ObservableAppInfo appInfo;
  /**
   * The current job for this package, or null when there is none; each of the three flows replaces
   * it, detaching this fragment from the old one first so it never observes two jobs.
   */
  Job installer;

  /**
   * installApp, updateApp and restoreApp call startJob on this without a null check, so it must be
   * set before any of those flows reaches its final branch.
   */
  JobService jobService;
  private final ServiceConnection connection = new AppDetailsServiceConnection(this);

  public static AppDetailsFragment newInstance(String packageName) {
    Bundle args = new Bundle();
    args.putString(ARG_PACKAGE_NAME, packageName);

    AppDetailsFragment fragment = new AppDetailsFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The package name is present only when the fragment was built through newInstance; the same
    // arguments bundle is later handed to the loader.
    String packageName = getArguments().getString(ARG_PACKAGE_NAME);
    this.appInfo = new ObservableAppInfo(packageName);
    appInfo.addListener(this);
    // Looking the job up by package lets a recreated fragment pick up a job that is already under
    // way instead of starting a new one.
    this.installer = JobRegistry.getInstance().getJob(packageName);

    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    detailsView = new AppDetailsView(getActivity(), inflater, container);
    detailsView.setListener(this);

    return detailsView.getView();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Passing the fragment arguments as loader args is what gives onCreateLoader the package name.
    getLoaderManager().initLoader(0, getArguments(), this);
  }

  @Override
  public void onStart() {
    super.onStart();

    final FragmentActivity activity = getActivity();
    Intent intent = new Intent(activity, JobService.class);
    // Binding here and unbinding in onStop keeps the service bound only while the screen is
    // visible.
    activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
  }

  @Override
  public void onResume() {
    super.onResume();

    if (installer != null) {
      // The job's current step and status are replayed before registering, so the view shows the
      // present state even if no further change ever arrives.
      onStateChanged(installer, installer.getStep(), installer.getStatus());
      installer.addObserver(this);
      installer.addListener(StepType.UNINSTALL, this);
      installer.addListener(StepType.INSTALL, this);
    } else {
      // With no job, the view is bound straight to the app info and a null job.
      detailsView.bindApp(appInfo, installer);
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    if (installer != null) {
      installer.removeObserver(this);
      installer.removeListener(StepType.UNINSTALL, this);
      installer.removeListener(StepType.INSTALL, this);
    }

    // The monitor config is written on every pause while the app is monitored, so changes made on
    // this screen are saved whenever it leaves the foreground.
    if (appInfo.isMonitored()) {
      PolicyWriter.writeMonitorConfig(getActivity().getApplicationContext(), appInfo.getPackageName());
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    getActivity().unbindService(connection);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Only a job that is RUNNING an UNINSTALL or INSTALL step is touched here, and only when the
    // screen closes: a screen made anew, as on a rotation, gets the step's result. Every other
    // state is left alone.
    if (installer != null) {
      if (installer.getStatus() == StepState.RUNNING && getActivity().isFinishing()) {
        if (installer.getStep() == StepType.UNINSTALL ||
            installer.getStep() == StepType.INSTALL) {
          installer.cancel();
        }
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Results of activities started through handleIntent are wrapped in an ActionResult and fed
      // back to the job, which decides how to continue.
      case ACTIVITY_RESULT_CHILD_PROCESS:
        if (installer != null) {
          installer.handleEvent(new ActionResult(true, resultCode, data));
        }
        break;
      case ACTIVITY_RESULT_CONTINUE_INLINE_WITHOUT_WARNING:
        // The data-loss warning counts as accepted, but the disclaimer preference is read again,
        // so the disclaimer dialog still appears unless it is hidden.
        installApp(true, isDisclaimerHidden());
        break;
      case ACTIVITY_RESULT_CONTINUE_INLINE_WITHOUT_DISCLAIMER:
        installApp(true, true);
        break;
      case ACTIVITY_RESULT_CONTINUE_RESTORE_WITHOUT_WARNING:
        // For example, with the warning not hidden and no backup: code 3 arrives here, hasBackup()
        // is false, so ConfirmRestoreDialogFragment is shown with code 4; code 4 then calls
        // restoreApp(true, true) and the RestoredJob starts.
        restoreApp(true, hasBackup());
        break;
      case ACTIVITY_RESULT_CONTINUE_RESTORE_WITHOUT_BACKUP:
        restoreApp(true, true);
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public boolean accept(Job job) {
    boolean accepted = true;

    // Only UNINSTALL and INSTALL steps are run here, with this fragment as handler; returning
    // false for any other step tells the job this fragment did not take it.
    if (job.getStep() == StepType.UNINSTALL) {
      job.executeStep(this);
    } else if (job.getStep() == StepType.INSTALL) {
      job.executeStep(this);
    } else {
      accepted = false;
    }

    return accepted;
  }

  @Override
  public Context getContext() {
    return getActivity();
  }

  @Override
  public void handleIntent(Intent intent) {
    // Every activity a job starts uses request code 0, so its result comes back to the job through
    // onActivityResult.
    startActivityForResult(intent, ACTIVITY_RESULT_CHILD_PROCESS);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.fragment_app_details, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    MenuItem monitorMenuItem = menu.findItem(R.id.menu_monitor);
    MenuItem restoreMenuItem = menu.findItem(R.id.menu_restore);
    MenuItem updateMenuItem = menu.findItem(R.id.menu_update);

    // Monitor and restore are mutually exclusive: an unmonitored app offers monitoring, a
    // monitored one offers restore.
    monitorMenuItem.setVisible(!appInfo.isMonitored());
    restoreMenuItem.setVisible(appInfo.isMonitored());
    updateMenuItem.setVisible(appInfo.isUpdateAvailable());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_restart:
        String packageName = appInfo.getPackageName();
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Background processes of the package are killed before relaunching it; the call needs the
        // KILL_BACKGROUND_PROCESSES permission.
        am.killBackgroundProcesses(packageName);

        // getLaunchIntentForPackage returns null for a package without a launcher activity, and
        // then the app is only killed, not restarted.
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        }

        return true;
      case R.id.menu_update:
        startUpdateFlow();
        return true;
      case R.id.menu_monitor:
        startInstallFlow();
        return true;
      case R.id.menu_restore:
        startRestoreFlow();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Only loader id 0 is known; any other id yields null.
    Loader<Cursor> loader = null;

    String packageName = args.getString(ARG_PACKAGE_NAME);
    switch (id) {
      case 0:
        Uri uri = AppsContract.getPackageUri(packageName);
        String[] projection = AppInfo.getColumnNames();

        loader = new CursorLoader(getActivity(), uri, projection, null, null, null);
        break;
    }

    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    handleLoadedCursor(loader, cursor);
  }

  public void handleLoadedCursor(Loader<Cursor> loader, Cursor cursor) {
    switch (loader.getId()) {
      case 0:
        // An empty cursor fails moveToFirst, and appInfo then keeps whatever it held.
        if (cursor.moveToFirst()) {
          appInfo.loadFromCursor(cursor);
        }
        break;
      default:
        // do nothing
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    switch (loader.getId()) {
      case 0:
        // On reset the cursor is about to be closed, so appInfo is cleared with null rather than
        // left reading from it.
        appInfo.loadFromCursor(null);
        break;
      default:
        // do nothing
    }
  }

  @Override
  public void onMonitorClick() {
    startInstallFlow();
  }

  @Override
  public void onUpdateClick() {
    startUpdateFlow();
  }

  @Override
  public void onCancelClick() {
    // installer is dereferenced without a check, so the cancel, undo and retry clicks rely on a
    // job being present.
    installer.cancel();
  }

  @Override
  public void onUndoClick() {
    PermissionHelper.prepare(getActivity());
    installer.undo();
  }

  @Override
  public void onRetryClick() {
    PermissionHelper.prepare(getActivity());
    installer.retry();
  }

  @Override
  public void onAppInfoChanged(final ObservableAppInfo appEntry) {
    // App info, state and progress callbacks may arrive off the main thread, so each is posted to
    // the UI thread before the view is touched.
    getActivity().runOnUiThread(new ApplyAppEntryRunnable(this, appEntry));
  }

  @Override
  public void onStateChanged(final Job job, final StepType step, final StepState status) {
    getActivity().runOnUiThread(new ProgressResultRunnable(this, job, status, step));
  }

  @Override
  public void onProgress(Job job, int progress, int max) {
    getActivity().runOnUiThread(new SetProgressRunnable(this, progress, max));
  }

  private void startInstallFlow() {
    // Both dialog preferences are read fresh on each start, so a "don't show again" ticked earlier
    // skips its dialog.
    boolean hideDataLossWarning = isDataLossWarningHidden();
    boolean hideDisclaimer = isDisclaimerHidden();

    installApp(hideDataLossWarning, hideDisclaimer);
  }

  private void installApp(boolean hideDataLossWarning, boolean hideDisclaimer) {
    // Checks run in a fixed order (unknown sources, data-loss warning, disclaimer) and at most one
    // dialog is shown per call; each dialog's request code re-enters here with the passed check
    // forced to true.
    if (!isUnknownSourcesAllowed()) {
      UnknownSourcesDialogFragment.newInstance().show(getFragmentManager(), DLG_TAG_UNKNOWN_SOURCES);
    } else if (!hideDataLossWarning) {
      DataLossDialogFragment.newInstance(this, ACTIVITY_RESULT_CONTINUE_INLINE_WITHOUT_WARNING, appInfo.getApplicationName()).show(getFragmentManager(), DLG_TAG_DATA_LOSS);
    } else if (!hideDisclaimer) {
      DisclaimerDialogFragment.newInstance(this, ACTIVITY_RESULT_CONTINUE_INLINE_WITHOUT_DISCLAIMER, appInfo.getApplicationName()).show(getFragmentManager(), DLG_TAG_DISCLAIMER);
    } else {
      try {
        // The new job replaces installer, whose listeners are detached first. Listeners are
        // attached before startJob so the first state changes reach this fragment. The constructor
        // throws NameNotFoundException when the package cannot be found; that is only logged.
        if (installer != null) {
          installer.removeObserver(this);
          installer.removeListener(StepType.UNINSTALL, this);
          installer.removeListener(StepType.INSTALL, this);
        }
        installer = new InlinedJob(getActivity(), appInfo.getPackageName());
        installer.addObserver(this);
        installer.addListener(StepType.UNINSTALL, this);
        installer.addListener(StepType.INSTALL, this);
        jobService.startJob(installer);
      } catch (PackageManager.NameNotFoundException e) {
        Log.w(TAG, "Unable to inline app.", e);
      }
    }
  }

  private void startUpdateFlow() {
    updateApp();
  }

  /**
   * Updating has only the unknown-sources check; no data-loss or disclaimer dialog is shown before
   * the UpdatedJob starts.
   */
  private void updateApp() {
    if (!isUnknownSourcesAllowed()) {
      UnknownSourcesDialogFragment.newInstance().show(getFragmentManager(), DLG_TAG_UNKNOWN_SOURCES);
    } else {
      try {
        if (installer != null) {
          installer.removeObserver(this);
          installer.removeListener(StepType.UNINSTALL, this);
          installer.removeListener(StepType.INSTALL, this);
        }
        installer = new UpdatedJob(getActivity(), appInfo.getPackageName());
        installer.addObserver(this);
        installer.addListener(StepType.UNINSTALL, this);
        installer.addListener(StepType.INSTALL, this);
        jobService.startJob(installer);
      } catch (PackageManager.NameNotFoundException e) {
        Log.w(TAG, "Unable to update app.", e);
      }
    }
  }

  private void startRestoreFlow() {
    boolean hideDataLossWarning = isDataLossWarningHidden();
    boolean restoreBackupExists = hasBackup();

    restoreApp(hideDataLossWarning, restoreBackupExists);
  }

  private void restoreApp(boolean hideDataLossWarning, boolean restoreBackupExists) {
    // Unknown sources are checked again on each re-entry, so a setting turned off between dialogs
    // stops the flow.
    if (!isUnknownSourcesAllowed()) {
      UnknownSourcesDialogFragment.newInstance().show(getFragmentManager(), DLG_TAG_UNKNOWN_SOURCES);
    } else if (!hideDataLossWarning) {
      DataLossDialogFragment.newInstance(this, ACTIVITY_RESULT_CONTINUE_RESTORE_WITHOUT_WARNING, appInfo.getApplicationName()).show(getFragmentManager(), DLG_TAG_DATA_LOSS);
    } else if (!restoreBackupExists) {
      ConfirmRestoreDialogFragment.newInstance(this, ACTIVITY_RESULT_CONTINUE_RESTORE_WITHOUT_BACKUP).show(getFragmentManager(), DLG_TAG_CONFIRM_RESTORE);
    } else {
      try {
        if (installer != null) {
          installer.removeObserver(this);
          installer.removeListener(StepType.UNINSTALL, this);
          installer.removeListener(StepType.INSTALL, this);
        }
        installer = new RestoredJob(getActivity(), appInfo.getPackageName());
        installer.addObserver(this);
        installer.addListener(StepType.UNINSTALL, this);
        installer.addListener(StepType.INSTALL, this);
        jobService.startJob(installer);
      } catch (PackageManager.NameNotFoundException e) {
        Log.w(TAG, "Unable to restore app.", e);
      }
    }
  }

  private boolean hasBackup() {
    return AppBackupUtils.hasBackup(getActivity(), appInfo.getPackageName());
  }

  private boolean isUnknownSourcesAllowed() {
    final ContentResolver cr = getActivity().getContentResolver();
    final int value;
    // From API 17 the unknown-sources setting is read from Settings.Global, on older versions from
    // Settings.Secure.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
      value = Settings.Global.getInt(cr, Settings.Global.INSTALL_NON_MARKET_APPS, 0);
    } else {
      value = Settings.Secure.getInt(cr, Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
    }

    // A missing setting reads as the default 0 and so counts as not allowed.
    return (value != 0);
  }

  private boolean isDataLossWarningHidden() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Same key that DataLossDialogFragment writes when its checkbox changes.
    return preferences.getBoolean("hide_data_loss_warning", false);
  }

  private boolean isDisclaimerHidden() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Same key that DisclaimerDialogFragment writes when its checkbox changes.
    return preferences.getBoolean("hide_inline_disclaimer", false);
  }

  /**
   * Asks for confirmation before restoring an app with no backup; it targets the calling fragment
   * with the request code it is given.
   */
  public static class ConfirmRestoreDialogFragment extends DialogFragment {

    public static ConfirmRestoreDialogFragment newInstance(AppDetailsFragment fragment, int requestCode) {
      ConfirmRestoreDialogFragment dialog = new ConfirmRestoreDialogFragment();
      // The target fragment and request code are kept by the fragment manager, which is how a
      // result can be routed back with the matching code.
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

  /**
   * Warns that the operation can lose the app's data and offers a "don't show again" checkbox that
   * writes the hide_data_loss_warning preference.
   */
  public static class DataLossDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    public static DataLossDialogFragment newInstance(AppDetailsFragment fragment, int requestCode, String appName) {

      Bundle args = new Bundle();
      args.putString("appName", appName);

      DataLossDialogFragment dialog = new DataLossDialogFragment();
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
      // The app name is read from the arguments so it is still present when the dialog is
      // recreated.
      final String message = getString(R.string.inline_data_loss_message, getArguments().getString("appName"));

      // This first dialog is built only to get a LayoutInflater for the checkbox view; the dialog
      // actually returned is a second builder's.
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
      // The preference is written on every toggle, before the user presses OK or Cancel, so
      // ticking the box and then cancelling still hides the warning next time.
      saveDataLossPreference(isChecked);
    }

    final void saveDataLossPreference(boolean hide) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
      // apply() stores the change asynchronously; a read in the same process still sees the new
      // value.
      preferences.edit().putBoolean("hide_data_loss_warning", hide).apply();
    }
  }

  /**
   * Shows the inlining disclaimer with the same "don't show again" mechanism as the data-loss
   * dialog, but backed by the hide_inline_disclaimer preference.
   */
  public static class DisclaimerDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    public static DisclaimerDialogFragment newInstance(AppDetailsFragment fragment, int requestCode, String appName) {

      Bundle args = new Bundle();
      args.putString("appName", appName);

      DisclaimerDialogFragment dialog = new DisclaimerDialogFragment();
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
      final String message = getString(R.string.inline_disclaimer_message, getArguments().getString("appName"));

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
      // As in the data-loss dialog, the choice is saved on each toggle, whichever button closes
      // the dialog.
      saveDisclaimerPreference(isChecked);
    }

    final void saveDisclaimerPreference(boolean hide) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
      preferences.edit().putBoolean("hide_inline_disclaimer", hide).apply();
    }
  }

  /**
   * Shown whenever installing from unknown sources is off; unlike the other dialogs it has no
   * target fragment or request code, so nothing resumes the flow afterwards.
   */
  public static class UnknownSourcesDialogFragment extends DialogFragment {

    public static UnknownSourcesDialogFragment newInstance() {
      return new UnknownSourcesDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The dialog body comes from a layout rather than a message string.
      View view = View.inflate(getActivity(), R.layout.fragment_unknown_sources, null);

      return new AlertDialog.Builder(getActivity())
          .setTitle(R.string.unknown_sources)
          .setView(view)
          .setPositiveButton(R.string.ok, new UnknownSourcesOkListener(this))
          .setNegativeButton(R.string.cancel, new UnknownSourcesCancelListener(this))
          .create();
    }
  }
}
