package de.ixlelia.appguard.app.pro.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.apksig.ApkSigner;

import de.ixlelia.appguard.app.pro.Device;
import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.activity.AppDetailsActivity;
import de.ixlelia.appguard.app.pro.job.step.StepState;
import de.ixlelia.appguard.app.pro.job.step.StepType;
import de.ixlelia.appguard.app.pro.jobs.core.Job;
import de.ixlelia.appguard.app.pro.jobs.core.JobRegistry;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.security.AppUpdater;
import de.ixlelia.appguard.app.pro.security.CertificateManager;
import de.ixlelia.appguard.app.pro.security.SigningCredentials;
import de.ixlelia.appguard.app.pro.service.JobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsUpdateTest {
    private static final String NOTES = "com.example.notes";

    private Context context;
    private RecordingJobService jobService;
    private File newVersion;

    /** The job service, recording the steps its jobs go through and the progress they report. */
    public static class RecordingJobService extends JobService {
        final List<StepType> steps = new ArrayList<StepType>();
        final List<int[]> progress = new ArrayList<int[]>();

        @Override
        public void onStateChanged(Job job, StepType step, StepState state) {
            synchronized (steps) {
                if (steps.isEmpty() || steps.get(steps.size() - 1) != step) {
                    steps.add(step);
                }
            }
            super.onStateChanged(job, step, state);
        }

        @Override
        public void onProgress(Job job, int value, int max) {
            synchronized (progress) {
                progress.add(new int[] { value, max });
            }
            super.onProgress(job, value, max);
        }
    }

    /** The device's Google services settings, which hold its android id. */
    public static class GservicesProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "key", "value" });
            cursor.addRow(new Object[] { "android_id", "3141592653589793" });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();

        // Notes 3 from its developer, made monitored; the store has Notes 5 by the same developer.
        KeyPair developer = Device.newDeveloperKey();
        Device.install(Device.buildApk(new File(context.getCacheDir(), "notes-3.apk"), NOTES, "Notes", 3, developer,
                "android.permission.INTERNET"));
        installMonitored();
        File market = Files.createTempDirectory("market").toFile();
        Files.write(new File(market, "catalogue.txt").toPath(), "com.example.notes 5 Notes\n".getBytes(StandardCharsets.UTF_8));
        newVersion = Device.buildApk(new File(market, NOTES + ".apk"), NOTES, "Notes", 5, developer,
                "android.permission.INTERNET", "android.permission.READ_CONTACTS");
        System.setProperty("market.dir", market.getPath());

        // The chosen store account with its tokens, and the device's android id.
        Account account = new Account("user@example.com", "com.google");
        AccountManager accountManager = AccountManager.get(context);
        shadowOf(accountManager).addAccount(account);
        accountManager.setAuthToken(account, "android", "tok");
        accountManager.setAuthToken(account, "androidsecure", "secure-tok");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("google_update_account", account.name).commit();
        Robolectric.buildContentProvider(GservicesProvider.class).create("com.google.android.gsf.gservices");

        new AppUpdater(context).updateDatabase();
        ContentValues latest = new ContentValues();
        latest.put("latestVersionCode", 5);
        context.getContentResolver().update(AppsContract.getPackageUri(NOTES), latest, null, null);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        jobService = Device.startJobService(RecordingJobService.class);
    }

    @After
    public void tearDown() {
        System.clearProperty("market.dir");
    }

    /** Installs the app again signed with the key the app keeps for its original signature. */
    private void installMonitored() throws Exception {
        SigningCredentials credentials = CertificateManager.getInstance(context).getOrCreateCredentials(Device.signatureOf(NOTES));
        File apk = new File(context.getPackageManager().getPackageInfo(NOTES, 0).applicationInfo.sourceDir);
        File signed = new File(context.getCacheDir(), "notes-monitored.apk");
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("CERT", credentials.getPrivateKey(),
                Collections.singletonList(credentials.getCertificate())).build();
        new ApkSigner.Builder(Collections.singletonList(signer)).setInputApk(apk).setOutputApk(signed)
                .setMinSdkVersion(24).build().sign();
        Device.install(signed);
    }

    private AppDetailsActivity openDetails() throws Exception {
        Intent intent = new Intent(context, AppDetailsActivity.class).putExtra("packageName", NOTES);
        AppDetailsActivity activity = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
        Device.waitFor(() -> "Notes".equals(((TextView) activity.findViewById(R.id.app_name)).getText().toString()));
        return activity;
    }

    private boolean isMonitored() {
        Cursor cursor = context.getContentResolver().query(AppsContract.getPackageUri(NOTES), new String[] { "monitored" }, null, null, null);
        cursor.moveToFirst();
        boolean monitored = cursor.getInt(0) != 0;
        cursor.close();
        return monitored;
    }

    @Test
    public void updateDownloadsInlinesAndInstallsTheNewVersionMonitored() throws Exception {
        byte[] monitoredCertificate = Device.signatureOf(NOTES).toByteArray();
        AppDetailsActivity activity = openDetails();
        View update = (View) activity.findViewById(R.id.btn_update);
        assertTrue(update.isShown());

        update.performClick();
        Device.waitFor(() -> JobRegistry.getInstance().getJob(NOTES) != null);
        Job job = JobRegistry.getInstance().getJob(NOTES);
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, Device.answerInstaller(activity, true).getAction());
        Device.waitFor(job::isFinished);

        assertEquals(List.of(StepType.DOWNLOAD, StepType.INLINE, StepType.INSTALL, StepType.INLINED), jobService.steps);
        // The download reported its bytes, ending with the whole file.
        assertFalse(jobService.progress.isEmpty());
        int[] last = jobService.progress.get(jobService.progress.size() - 1);
        assertArrayEquals(new int[] { (int) newVersion.length(), (int) newVersion.length() }, last);
        assertEquals(5, context.getPackageManager().getPackageInfo(NOTES, 0).versionCode);
        assertArrayEquals(monitoredCertificate, Device.signatureOf(NOTES).toByteArray());
        assertTrue(isMonitored());
        assertFalse(JobRegistry.getInstance().getTags().contains(NOTES));
        // Opened again, the screen shows the new version and offers no update.
        AppDetailsActivity again = openDetails();
        assertEquals("1.5", ((TextView) again.findViewById(R.id.app_version)).getText().toString());
        assertFalse(((View) again.findViewById(R.id.btn_update)).isShown());
    }
}
