package de.ixlelia.appguard.app.pro.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import de.ixlelia.appguard.app.pro.Device;
import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.activity.AppDetailsActivity;
import de.ixlelia.appguard.app.pro.job.step.StepState;
import de.ixlelia.appguard.app.pro.job.step.StepType;
import de.ixlelia.appguard.app.pro.jobs.core.Job;
import de.ixlelia.appguard.app.pro.jobs.core.JobRegistry;
import de.ixlelia.appguard.app.pro.service.JobService;
import de.ixlelia.appguard.app.pro.model.policy.PolicyWriter;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.security.AppBackupUtils;
import de.ixlelia.appguard.app.pro.security.AppUpdater;
import de.ixlelia.appguard.app.pro.security.CertificateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.pm.Signature;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsJobsTest {
    private static final String NOTES = "com.example.notes";

    private Context context;
    private RecordingJobService jobService;

    /** The job service, recording the steps its jobs go through. */
    public static class RecordingJobService extends JobService {
        final List<StepType> steps = new ArrayList<StepType>();

        @Override
        public void onStateChanged(Job job, StepType step, StepState state) {
            synchronized (steps) {
                if (steps.isEmpty() || steps.get(steps.size() - 1) != step) {
                    steps.add(step);
                }
            }
            super.onStateChanged(job, step, state);
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Device.installApp(NOTES, "Notes", 3, "android.permission.INTERNET", "android.permission.READ_CONTACTS");
        new AppUpdater(context).updateDatabase();
        jobService = Device.startJobService(RecordingJobService.class);
    }

    private AppDetailsActivity openDetails() throws Exception {
        Intent intent = new Intent(context, AppDetailsActivity.class).putExtra("packageName", NOTES);
        AppDetailsActivity activity = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
        Device.waitFor(() -> "Notes".equals(((TextView) activity.findViewById(R.id.app_name)).getText().toString()));
        return activity;
    }

    private static void confirm(AppDetailsActivity activity, String dialogTag) throws Exception {
        Device.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(dialogTag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private boolean isMonitored() {
        Cursor cursor = context.getContentResolver().query(AppsContract.getPackageUri(NOTES), new String[] { "monitored" }, null, null, null);
        cursor.moveToFirst();
        boolean monitored = cursor.getInt(0) != 0;
        cursor.close();
        return monitored;
    }

    @Test
    public void monitorRunsInlineUninstallInstallAndEndsMonitored() throws Exception {
        Signature original = Device.signatureOf(NOTES);
        AppDetailsActivity activity = openDetails();

        Settings.Global.putInt(context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 0);
        activity.findViewById(R.id.btn_monitor).performClick();
        Device.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("UNKNOWN_SOURCES_DIALOG") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UNKNOWN_SOURCES_DIALOG")).dismiss();

        Settings.Global.putInt(context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        activity.findViewById(R.id.btn_monitor).performClick();
        confirm(activity, "DATA_LOSS_DIALOG");
        confirm(activity, "DISCLAIMER_DIALOG");
        Device.waitFor(() -> JobRegistry.getInstance().getJob(NOTES) != null);
        Job job = JobRegistry.getInstance().getJob(NOTES);

        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, Device.answerInstaller(activity, true).getAction());
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, Device.answerInstaller(activity, true).getAction());
        Device.waitFor(job::isFinished);

        assertEquals(List.of(StepType.INLINE, StepType.UNINSTALL, StepType.INSTALL, StepType.INLINED), jobService.steps);
        byte[] ownCertificate = CertificateManager.getInstance(context).getOrCreateCredentials(original).getCertificate().getEncoded();
        assertArrayEquals(ownCertificate, Device.signatureOf(NOTES).toByteArray());
        assertTrue(isMonitored());
        assertTrue(AppBackupUtils.hasBackup(context, NOTES));
        assertTrue(new File(PolicyWriter.getPolicyDirectory(context), NOTES + ".xml").exists());
        assertFalse(JobRegistry.getInstance().getTags().contains(NOTES));
    }
}
