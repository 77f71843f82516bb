/*
 * Drives the jobs that swap an installed app between its original and a monitored copy, both
 * through the details screen and directly on Job objects. setUp installs Notes, syncs it into the
 * provider and starts a recording job service whose steps list keeps every step type run; jobs are
 * looked up in JobRegistry by package name. The helpers chain the monitor flow: startMonitor
 * confirms the warnings until the uninstaller is open, and uninstallAndInstall answers both
 * installer screens and waits for the job to end. The last tests cover certificate trust and
 * backup copy errors.
 */
package de.ixlelia.appguard.app.pro.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import de.ixlelia.appguard.app.pro.Device;
import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.activity.AppDetailsActivity;
import de.ixlelia.appguard.app.pro.job.result.ActionResult;
import de.ixlelia.appguard.app.pro.job.step.StepState;
import de.ixlelia.appguard.app.pro.job.step.StepType;
import de.ixlelia.appguard.app.pro.jobs.core.InlinedJob;
import de.ixlelia.appguard.app.pro.jobs.core.Job;
import de.ixlelia.appguard.app.pro.jobs.core.JobObserver;
import de.ixlelia.appguard.app.pro.jobs.core.JobRegistry;
import de.ixlelia.appguard.app.pro.model.policy.PolicyWriter;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.security.AppBackupUtils;
import de.ixlelia.appguard.app.pro.security.AppUpdater;
import de.ixlelia.appguard.app.pro.security.CertificateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import android.content.Context;
import android.content.pm.Signature;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsJobsTest {
    private static final String NOTES = "com.example.notes";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp. Its steps list grows with each step run and is cleared by monitor, so later
     * asserts see one job only.
     */
    private Device.RecordingJobService jobService;

    @Before
    public void setUp() throws Exception {
        Device.installApp(NOTES, "Notes", 3, "android.permission.INTERNET", "android.permission.READ_CONTACTS");
        new AppUpdater(context).updateDatabase();
        jobService = Device.startJobService(Device.RecordingJobService.class);
        Device.deliverAppChangesTo(AppsContract.getPackageUri(NOTES));
    }

    @After
    public void tearDown() throws Exception {
        Device.settle();
        // JobRegistry is a shared instance, so its jobs are cleared after each test and one test's
        // job is not found by the next.
        Device.clearJobs();
    }

    private static void confirm(AppDetailsActivity activity, String dialogTag) throws Exception {
        // The dialog is added to the fragment manager later, so it is polled for by its tag before
        // its positive button is clicked.
        Device.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(dialogTag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void monitorRunsInlineUninstallInstallAndEndsMonitored() throws Exception {
        // The original signature is read first because after monitoring the installed app carries
        // the app's own certificate made from it.
        Signature original = Device.signatureOf(NOTES);
        AppDetailsActivity activity = Device.openDetails(NOTES).get();

        // With unknown sources off, Monitor shows the unknown-sources dialog, which is dismissed;
        // startMonitor then turns the setting on and clicks again.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 0);
        activity.findViewById(R.id.btn_monitor).performClick();
        Device.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("UNKNOWN_SOURCES_DIALOG") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UNKNOWN_SOURCES_DIALOG")).dismiss();

        uninstallAndInstall(activity, startMonitor(activity));

        // The inline step makes the monitored copy, the original is then uninstalled and the copy
        // installed, and INLINED marks the end.
        assertEquals(List.of(StepType.INLINE, StepType.UNINSTALL, StepType.INSTALL, StepType.INLINED), jobService.steps);
        // The installed app's signature must equal, byte for byte, the encoded certificate made
        // for the original signature.
        byte[] ownCertificate = CertificateManager.getInstance(context).getOrCreateCredentials(original).getCertificate().getEncoded();
        assertArrayEquals(ownCertificate, Device.signatureOf(NOTES).toByteArray());
        assertTrue(Device.isMonitored(NOTES));
        assertTrue(AppBackupUtils.hasBackup(context, NOTES));
        assertTrue(new File(PolicyWriter.getPolicyDirectory(context), NOTES + ".xml").exists());
        // A finished job leaves the registry, so no tag for the package remains.
        assertFalse(JobRegistry.getInstance().getTags().contains(NOTES));
        assertMenuOffers(activity, R.id.menu_restore, R.id.menu_monitor);
    }

    /** The screen's options menu, prepared again for the app's row as it is now, shows one action and hides the other. */
    private static void assertMenuOffers(AppDetailsActivity activity, int shown, int hidden) throws Exception {
        // Reflection reaches the menu the window already holds for its options panel.
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        Menu menu = ReflectionHelpers.getField(panel, "menu");
        // The menu is prepared again after the row changes, so the shown item is polled for; the
        // hidden one is checked once it shows.
        Device.waitFor(() -> menu.findItem(shown).isVisible());
        assertFalse(menu.findItem(hidden).isVisible());
    }

    /** Starts the monitor flow with both warnings confirmed; returns its job once the uninstaller is open. */
    private Job startMonitor(AppDetailsActivity activity) throws Exception {
        // With unknown sources on, the flow goes on to the data-loss and disclaimer dialogs,
        // confirmed in that order.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        activity.findViewById(R.id.btn_monitor).performClick();
        confirm(activity, "DATA_LOSS_DIALOG");
        confirm(activity, "DISCLAIMER_DIALOG");
        // The job opens the uninstaller with startActivityForResult; peeking leaves the request
        // queued for answerInstaller.
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return JobRegistry.getInstance().getJob(NOTES);
    }

    /** Answers the uninstaller that the job has opened, then the installer, and waits for the job to end. */
    private static void uninstallAndInstall(AppDetailsActivity activity, Job job) throws Exception {
        // Each answer hands back the intent it answered, so the action shows which installer
        // screen the job opened.
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, Device.answerInstaller(activity, true).getAction());
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, Device.answerInstaller(activity, true).getAction());
        // The job is polled until finished, since its last step ends only after the installer's
        // answer.
        Device.waitFor(job::isFinished);
    }

    private void monitor(AppDetailsActivity activity) throws Exception {
        uninstallAndInstall(activity, startMonitor(activity));
        // Clears the monitor job's steps so the next job's steps are asserted alone.
        jobService.steps.clear();
    }

    private static void selectMenuItem(AppDetailsActivity activity, int id) {
        // Asserts that the window reports the menu item as handled.
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
    }

    private static String progressText(AppDetailsActivity activity) {
        return ((TextView) activity.findViewById(R.id.progress_info_text)).getText().toString();
    }

    @Test
    public void restoreOfMonitoredAppPutsTheOriginalBack() throws Exception {
        Signature original = Device.signatureOf(NOTES);
        AppDetailsActivity activity = Device.openDetails(NOTES).get();
        monitor(activity);
        assertMenuOffers(activity, R.id.menu_restore, R.id.menu_monitor);

        selectMenuItem(activity, R.id.menu_restore);
        confirm(activity, "DATA_LOSS_DIALOG");
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The backup exists, so restore goes from the data-loss warning to the uninstaller without
        // the restore confirmation.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CONFIRM_RESTORE_DIALOG"));
        uninstallAndInstall(activity, JobRegistry.getInstance().getJob(NOTES));

        // Restore mirrors monitor: a RESTORE step first, then uninstall and install, ending with
        // RESTORED.
        assertEquals(List.of(StepType.RESTORE, StepType.UNINSTALL, StepType.INSTALL, StepType.RESTORED), jobService.steps);
        assertEquals(original, Device.signatureOf(NOTES));
        assertFalse(Device.isMonitored(NOTES));
        assertFalse(JobRegistry.getInstance().getTags().contains(NOTES));
        assertMenuOffers(activity, R.id.menu_monitor, R.id.menu_restore);
    }

    @Test
    public void restoreWithoutBackupAsksBeforeStartingAJob() throws Exception {
        AppDetailsActivity activity = Device.openDetails(NOTES).get();
        monitor(activity);
        // Deleting the backup zip and hiding the data-loss warning leave only the restore
        // confirmation to show.
        new File(AppBackupUtils.getBackupDir(context), NOTES + ".zip").delete();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hide_data_loss_warning", true).commit();

        selectMenuItem(activity, R.id.menu_restore);
        Device.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CONFIRM_RESTORE_DIALOG") != null);

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DATA_LOSS_DIALOG"));
        assertEquals("No backup of the original app was found. The app will be uninstalled and must be installed again from its store. Continue?",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // No job exists until the user confirms.
        assertNull(JobRegistry.getInstance().getJob(NOTES));
    }

    @Test
    public void cancelRetryAndUndoOnTheDetailsScreen() throws Exception {
        Signature original = Device.signatureOf(NOTES);
        AppDetailsActivity activity = Device.openDetails(NOTES).get();
        Job job = startMonitor(activity);

        // Cancel while the uninstaller is open; the uninstaller's late answer changes nothing.
        activity.findViewById(R.id.btn_cancel).performClick();
        // The screen shows Retry and the text Canceled once the cancel takes effect.
        Device.waitFor(() -> activity.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);
        assertEquals("Canceled", progressText(activity));
        // The late answer, a refusal, must leave the canceled state unchanged.
        Device.answerInstaller(activity, false);
        assertEquals(StepState.CANCELED, job.getStatus());

        // Retry opens the uninstaller again; then the user refuses the install.
        activity.findViewById(R.id.btn_retry).performClick();
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, Device.answerInstaller(activity, true).getAction());
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Refusing the install ends the step in failure and offers Undo.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, Device.answerInstaller(activity, false).getAction());
        Device.waitFor(() -> "Could not install the app".equals(progressText(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_undo).getVisibility());

        // Undo installs the copy saved before the job.
        activity.findViewById(R.id.btn_undo).performClick();
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, Device.answerInstaller(activity, true).getAction());
        Device.waitFor(job::isFinished);
        // Matching the original signature shows that the saved copy, not the monitored one, was
        // installed.
        assertEquals(original, Device.signatureOf(NOTES));
        assertFalse(JobRegistry.getInstance().getTags().contains(NOTES));
    }

    @Test
    public void aRotationWhileTheUninstallerIsOpenKeepsTheJobGoing() throws Exception {
        ActivityController<AppDetailsActivity> controller = Device.openDetails(NOTES);
        Job job = startMonitor(controller.get());
        // The uninstaller's intent and request code are taken before recreating, since the new
        // screen must get that same request code back.
        ShadowActivity.IntentForResult uninstaller = shadowOf(controller.get()).getNextStartedActivityForResult();

        // The screen is made anew, and the system hands the uninstaller's result to the new one.
        controller.recreate();
        // Carries out the stored uninstall intent before its result is reported to the new screen.
        Device.performInstaller(uninstaller.intent);
        // onActivityResult is protected on Activity, so reflection delivers the result with the
        // old request code and RESULT_OK.
        ReflectionHelpers.callInstanceMethod(Activity.class, controller.get(), "onActivityResult",
                ClassParameter.from(int.class, uninstaller.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, null));
        Device.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, Device.answerInstaller(controller.get(), true).getAction());
        Device.waitFor(job::isFinished);
        // The job started by the first screen goes on to install through the second one and ends
        // with the app monitored.
        assertTrue(Device.isMonitored(NOTES));
    }

    @Test
    public void waitingStepGoesToALaterHandlerAndCancelOrUndoEndIt() throws Exception {
        Signature original = Device.signatureOf(NOTES);
        // The job is started directly on the service, with no details screen to take its installer
        // steps.
        Job job = new InlinedJob(context, NOTES);
        jobService.startJob(job);
        // The job runs its inline step first and is polled until it reaches UNINSTALL.
        Device.waitFor(() -> job.getStep() == StepType.UNINSTALL);

        // No screen handles the uninstall yet, so the step waits; Cancel ends it at once.
        assertEquals(StepState.PENDING, job.getStatus());
        job.cancel();
        assertEquals(StepState.CANCELED, job.getStatus());

        // Retry makes it wait again, and a handler registered now is offered it.
        job.retry();
        // Running the main looper's queue lets retry's work settle before the status is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StepState.PENDING, job.getStatus());
        List<Intent> intents = new ArrayList<Intent>();
        // intents::add collects whatever the handler is given, so the first entry is the uninstall
        // intent.
        job.addListener(StepType.UNINSTALL, Device.jobHandler(intents::add));
        Device.waitFor(() -> !intents.isEmpty());
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, intents.get(0).getAction());
        // The uninstall intent names the package as the scheme-specific part of its data URI.
        assertEquals(NOTES, intents.get(0).getData().getSchemeSpecificPart());

        // The uninstaller answers OK but the app is still there: the step failed.
        job.handleEvent(new ActionResult(true, Activity.RESULT_OK, null));
        assertEquals(StepState.FAILED, job.getStatus());

        // Undo with the app still installed only ends the job.
        job.undo();
        assertTrue(job.isFinished());
        // Undo opened no further installer: the single intent is still the first uninstall.
        assertEquals(1, intents.size());
        assertEquals(original, Device.signatureOf(NOTES));
        assertFalse(JobRegistry.getInstance().getTags().contains(NOTES));
    }

    @Test
    public void stepAtWorkIsCanceledWhenItsWorkEndsAndAFailedStepIsRetried() throws Exception {
        Job job = new InlinedJob(context, NOTES);
        // The list is synchronized since the observer may be called from the job's worker as well
        // as from this thread.
        List<String> states = Collections.synchronizedList(new ArrayList<String>());
        AtomicBoolean cancel = new AtomicBoolean(true);
        job.addObserver(new JobObserver() {
            @Override
            public void onStateChanged(Job job, StepType step, StepState state) {
                states.add(step + " " + state);
                // The user presses Cancel while the worker is making the monitored copy.
                if (state == StepState.RUNNING && cancel.getAndSet(false)) {
                    job.cancel();
                }
            }

            @Override
            public void onProgress(Job job, int progress, int max) {
            }
        });
        jobService.startJob(job);
        // Polls until the cancel asked for during the first RUNNING state has taken effect.
        Device.waitFor(() -> job.getStatus() == StepState.CANCELED);
        // A cancel during the copy still leaves the backup in place.
        assertTrue(AppBackupUtils.hasBackup(context, NOTES));

        // Without the app's file the copy fails; Retry once the file is back runs the step again.
        File apk = new File(context.getPackageManager().getApplicationInfo(NOTES, 0).sourceDir);
        File moved = new File(apk.getPath() + ".moved");
        // Moving the APK away makes the next run of the step fail; moving it back lets the
        // following retry succeed.
        assertTrue(apk.renameTo(moved));
        job.retry();
        Device.waitFor(() -> job.getStatus() == StepState.FAILED);
        assertTrue(moved.renameTo(apk));
        job.retry();
        // The notification counts the job as processed once its copy is made.
        Device.waitFor(() -> "All applications processed".equals(
                shadowOf(shadowOf(jobService).getLastForegroundNotification()).getContentTitle()));
        // Each run goes PENDING then RUNNING, and a cancel passes through CANCELING. The third run
        // moves on to a pending UNINSTALL, which no screen is here to handle.
        assertEquals(List.of("INLINE PENDING", "INLINE RUNNING", "INLINE CANCELING", "INLINE CANCELED",
                "INLINE PENDING", "INLINE RUNNING", "INLINE FAILED",
                "INLINE PENDING", "INLINE RUNNING", "UNINSTALL PENDING"), states);
    }

    @Test
    public void onlyCertificatesTheAppMadeAreTrusted() throws Exception {
        CertificateManager certificates = CertificateManager.getInstance(context);
        Signature original = Device.signatureOf(NOTES);
        // The app's own certificate for the original signature is created here if it does not
        // exist yet.
        X509Certificate own = certificates.getOrCreateCredentials(original).getCertificate();

        // The original signature alone is not trusted; adding the certificate the app made for it
        // is enough, and null is refused.
        assertFalse(certificates.hasTrustedSignature(new Signature[] { original }));
        assertTrue(certificates.hasTrustedSignature(new Signature[] { original, new Signature(own.getEncoded()) }));
        assertFalse(certificates.hasTrustedSignature(null));

        // A certificate carrying the same name, made with another key, is not one of the app's.
        KeyPair key = Device.newDeveloperKey();
        // The look-alike certificates reuse the subject of the app's own certificate as both
        // subject and issuer.
        X500Name name = X500Name.getInstance(own.getSubjectX500Principal().getEncoded());
        // Sixteen serials give sixteen distinct look-alike certificates. Each is refused, and each
        // is turned into a new credential whose serial is checked.
        for (int serial = 1; serial <= 16; serial++) {
            X509Certificate copy = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                    name, BigInteger.valueOf(serial), new Date(0), new Date(4102444800000L), name, key.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())));
            assertFalse(certificates.hasTrustedSignature(new Signature[] { new Signature(copy.getEncoded()) }));
            // Each certificate the app makes for a signature has a positive serial number.
            assertEquals(1, certificates.getOrCreateCredentials(new Signature(copy.getEncoded())).getCertificate().getSerialNumber().signum());
        }
    }

    @Test
    public void backupAndRestoreReportCopyErrors() throws Exception {
        File apk = new File(context.getPackageManager().getApplicationInfo(NOTES, 0).sourceDir);
        // Backing up from a path that does not exist returns false rather than throwing.
        assertFalse(AppBackupUtils.doBackup(context, NOTES, new File(apk.getPath() + ".missing")));

        // A backup that cannot be read gives no restored app.
        Files.write(new File(AppBackupUtils.getBackupDir(context), NOTES + ".zip").toPath(), "no archive".getBytes("UTF-8"));
        assertNull(AppBackupUtils.restoreApp(context, NOTES));
    }
}
