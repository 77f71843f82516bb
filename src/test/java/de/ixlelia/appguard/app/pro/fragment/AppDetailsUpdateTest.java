/*
 * Runs an update of a monitored Notes app from its details screen. Version 3 is installed and
 * monitored, a local store offers version 5 signed by the same developer with one more permission,
 * and tapping the update button starts a job. The test plays the package installer through
 * Device.answerInstaller, and a RecordingJobService collects the job's steps and download progress
 * for checking afterwards. The database is built before latestVersionCode is written, so that the
 * Notes row it updates exists.
 */
package de.ixlelia.appguard.app.pro.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import de.ixlelia.appguard.app.pro.Device;
import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.activity.AppDetailsActivity;
import de.ixlelia.appguard.app.pro.job.step.StepType;
import de.ixlelia.appguard.app.pro.jobs.core.Job;
import de.ixlelia.appguard.app.pro.jobs.core.JobRegistry;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.security.AppUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.KeyPair;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsUpdateTest {
    private static final String NOTES = "com.example.notes";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the steps and progress pairs the job reports; they are read only after the job has
     * finished.
     */
    private Device.RecordingJobService jobService;
    private File newVersion;

    @Before
    public void setUp() throws Exception {
        // Notes 3 from its developer, made monitored; the store has Notes 5 by the same developer.
        KeyPair developer = Device.newDeveloperKey();
        Device.install(Device.buildApk(new File(context.getCacheDir(), "notes-3.apk"), NOTES, "Notes", 3, developer,
                "android.permission.INTERNET"));
        Device.installMonitored(NOTES);
        File market = Device.openMarket("com.example.notes 5 Notes\n");
        // Version 5 is signed with the same developer key and adds READ_CONTACTS; its file length
        // is the expected final download size.
        newVersion = Device.buildApk(new File(market, NOTES + ".apk"), NOTES, "Notes", 5, developer,
                "android.permission.INTERNET", "android.permission.READ_CONTACTS");

        // The chosen store account with its tokens, and the device's android id.
        Account account = Device.addStoreAccount("user@example.com");
        // The account name is stored under google_update_account with commit, so the preference is
        // written before the screen opens.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("google_update_account", account.name).commit();
        Device.registerGservices();

        new AppUpdater(context).updateDatabase();
        ContentValues latest = new ContentValues();
        latest.put("latestVersionCode", 5);
        // Gives the row a latest version code of 5, above the installed 3, so an update is on
        // offer.
        context.getContentResolver().update(AppsContract.getPackageUri(NOTES), latest, null, null);
        // Installs from outside the market are allowed in the global settings.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        jobService = Device.startJobService(Device.RecordingJobService.class);
    }

    @After
    public void tearDown() throws Exception {
        Device.settle();
        // Clears the market.dir system property so it does not carry into other tests.
        System.clearProperty("market.dir");
    }

    @Test
    public void updateDownloadsInlinesAndInstallsTheNewVersionMonitored() throws Exception {
        // Captured before the update, because the updated package must keep this same certificate
        // of the monitored copy.
        byte[] monitoredCertificate = Device.signatureOf(NOTES).toByteArray();
        AppDetailsActivity activity = Device.openDetails(NOTES).get();
        View update = (View) activity.findViewById(R.id.btn_update);
        assertTrue(update.isShown());

        update.performClick();
        // The job is registered under the package name, which is how it is fetched here.
        Device.waitFor(() -> JobRegistry.getInstance().getJob(NOTES) != null);
        Job job = JobRegistry.getInstance().getJob(NOTES);
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The install request is answered as a successful installer, and the started intent must
        // be an install-package action.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, Device.answerInstaller(activity, true).getAction());
        Device.waitFor(job::isFinished);

        // The job downloads, then inlines, then installs, then ends in INLINED, in this order.
        assertEquals(List.of(StepType.DOWNLOAD, StepType.INLINE, StepType.INSTALL, StepType.INLINED), jobService.steps);
        // The download reported its bytes, ending with the whole file.
        assertFalse(jobService.progress.isEmpty());
        int[] last = jobService.progress.get(jobService.progress.size() - 1);
        // Both values of the last progress pair equal the APK's length, so the whole file was
        // counted.
        assertArrayEquals(new int[] { (int) newVersion.length(), (int) newVersion.length() }, last);
        assertEquals(5, context.getPackageManager().getPackageInfo(NOTES, 0).versionCode);
        assertArrayEquals(monitoredCertificate, Device.signatureOf(NOTES).toByteArray());
        assertTrue(Device.isMonitored(NOTES));
        // The finished job is removed from the registry, so its tag is gone.
        assertFalse(JobRegistry.getInstance().getTags().contains(NOTES));
        // Opened again, the screen shows the new version and offers no update.
        AppDetailsActivity again = Device.openDetails(NOTES).get();
        assertEquals("1.5", ((TextView) again.findViewById(R.id.app_version)).getText().toString());
        assertFalse(((View) again.findViewById(R.id.btn_update)).isShown());
    }
}
