/*
 * Test helpers build zip APKs whose manifest entry is properties text and install them into
 * Robolectric's package manager after checking their JAR signature. installApp chains
 * newDeveloperKey, buildApk and install, and installMonitored re-signs the installed copy with
 * credentials that CertificateManager keeps for the current signature before installing it over.
 * answerInstaller and performInstaller replay what the system installer would do with intents a
 * screen or job starts. waitFor idles the main looper in a loop so background work can finish.
 * settle and clearJobs empty shared process state between tests.
 */
package de.ixlelia.appguard.app.pro;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.android.apksig.ApkSigner;

import de.ixlelia.appguard.app.pro.activity.AppDetailsActivity;
import de.ixlelia.appguard.app.pro.job.step.StepState;
import de.ixlelia.appguard.app.pro.job.step.StepType;
import de.ixlelia.appguard.app.pro.jobs.core.Job;
import de.ixlelia.appguard.app.pro.jobs.core.JobHandler;
import de.ixlelia.appguard.app.pro.jobs.core.JobRegistry;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.security.CertificateManager;
import de.ixlelia.appguard.app.pro.security.SigningCredentials;
import de.ixlelia.appguard.app.pro.service.JobService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The device's part in tests and in the launcher: user apps as APK files signed by keys of their
 * own, a package installer that installs what an APK's manifest and verified signature say, and
 * waiting for work on other threads. The test APKs hold their manifest as properties text.
 */
public class Device {

    /** The platform's dangerous permissions: contacts, SMS, phone, location, camera, microphone, calendar, accounts. */
    private static final Set<String> DANGEROUS = Set.of("READ_CONTACTS", "WRITE_CONTACTS", "READ_SMS", "WRITE_SMS",
            "SEND_SMS", "RECEIVE_SMS", "RECEIVE_MMS", "RECEIVE_WAP_PUSH", "READ_PHONE_STATE", "CALL_PHONE",
            "PROCESS_OUTGOING_CALLS", "READ_CALL_LOG", "WRITE_CALL_LOG", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION",
            "CAMERA", "RECORD_AUDIO", "READ_CALENDAR", "WRITE_CALENDAR", "GET_ACCOUNTS", "USE_CREDENTIALS",
            "MANAGE_ACCOUNTS", "AUTHENTICATE_ACCOUNTS");

    /** The job service, recording the steps its jobs go through and the progress they report. */
    public static class RecordingJobService extends JobService {
        /**
         * Consecutive reports of the same step collapse into one entry, e.g. DOWNLOAD, DOWNLOAD,
         * INLINE is recorded as DOWNLOAD, INLINE.
         */
        public final List<StepType> steps = new ArrayList<StepType>();
        /**
         * Each entry is a value and maximum pair, in arrival order.
         */
        public final List<int[]> progress = new ArrayList<int[]>();

        @Override
        public void onStateChanged(Job job, StepType step, StepState state) {
            // Locked because jobs report from their own threads while the test reads the list.
            synchronized (steps) {
                if (steps.isEmpty() || steps.get(steps.size() - 1) != step) {
                    steps.add(step);
                }
            }
            // Recording happens before the service's own handling, so the list already holds the
            // step when the service reacts to it.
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

    /** The device's Google services settings, which answer a query for its android id. */
    public static class GservicesProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "key", "value" });
            // Only a query whose first selection argument is android_id gets a row; any other
            // query gets an empty cursor with the two columns.
            if (selectionArgs != null && "android_id".equals(selectionArgs[0])) {
                cursor.addRow(new Object[] { "android_id", "3141592653589793" });
            }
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

    /** Registers the Google services settings under their authority, as the device has them. */
    public static void registerGservices() {
        // Creating the provider under this authority makes queries to the Gservices settings reach
        // GservicesProvider.
        Robolectric.buildContentProvider(GservicesProvider.class).create("com.google.android.gsf.gservices");
    }

    /** Points the store at a new folder with the catalogue ("package versionCode label" lines); returns the folder for APKs. */
    public static File openMarket(String catalogue) throws Exception {
        File market = Files.createTempDirectory("market").toFile();
        Files.write(new File(market, "catalogue.txt").toPath(), catalogue.getBytes("UTF-8"));
        // This is a process-wide system property, so each call replaces the folder set by the call
        // before.
        System.setProperty("market.dir", market.getPath());
        return market;
    }

    /** Adds a Google account to the device, holding the store's auth tokens, and returns it. */
    public static Account addStoreAccount(String name) {
        Account account = new Account(name, "com.google");
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accountManager).addAccount(account);
        // Tokens are stored for both the android and androidsecure token types, so a request for
        // either gets a value without a login.
        accountManager.setAuthToken(account, "android", "tok");
        accountManager.setAuthToken(account, "androidsecure", "secure-tok");
        return account;
    }

    /**
     * Starts the job service (or a test's subclass of it) as the system does when a screen binds
     * it, and returns it.
     */
    public static <T extends JobService> T startJobService(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        // Registered under JobService's component name rather than the subclass, so binding to
        // JobService returns this instance's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), JobService.class), service.onBind(null));
        return service;
    }

    /** Writes an APK of the app, signed by a new key of its developer, and installs it. */
    public static File installApp(String packageName, String label, int versionCode, String... permissions) throws Exception {
        // A fresh key for every call gives each installed app a signer of its own.
        File apk = buildApk(new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk"),
                packageName, label, versionCode, newDeveloperKey(), permissions);
        install(apk);
        return apk;
    }

    public static KeyPair newDeveloperKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static File buildApk(File apk, String packageName, String label, int versionCode, KeyPair key, String... permissions) throws Exception {
        // The zip goes to a side file first because the signer reads one file and writes another;
        // the side file is deleted once signed.
        File unsigned = new File(apk.getPath() + ".unsigned");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        // Manifest as properties text, e.g. package=a.b, label=A, versionCode=3,
        // permissions=android.permission.CAMERA; with no permissions the value is empty.
        zip.write(("package=" + packageName + "\nlabel=" + label + "\nversionCode=" + versionCode
                + "\npermissions=" + String.join(",", permissions) + "\n").getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        // The code entry differs by package and version, so builds of different versions have
        // different content.
        zip.write(("code of " + packageName + " " + versionCode).getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("res/raw/data"));
        // Adds a resource entry of fixed size filled with zero bytes.
        zip.write(new byte[1000]);
        zip.close();

        X500Name name = new X500Name("CN=" + label + " Developer");
        // Self-signed: subject and issuer are the same name, and the nanoTime serial differs
        // between calls.
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.valueOf(System.nanoTime()), new Date(0), new Date(4102444800000L), name, key.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())));
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("CERT", key.getPrivate(),
                Collections.singletonList(certificate)).build();
        new ApkSigner.Builder(Collections.singletonList(signer)).setInputApk(unsigned).setOutputApk(apk)
                .setMinSdkVersion(24).build().sign();
        unsigned.delete();
        return apk;
    }

    /**
     * Installs (or replaces) the package an APK describes, signed with the certificate that its
     * JAR signature verifies with; an APK without a valid signature is refused.
     */
    public static PackageInfo install(File apk) throws Exception {
        Properties manifest = new Properties();
        Certificate signer = null;
        // Opened with verification on; an entry's signers are known only after its stream is read
        // to the end, which is why every entry is read.
        JarFile jar = new JarFile(apk, true);
        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
            JarEntry entry = entries.nextElement();
            InputStream in = jar.getInputStream(entry);
            if (entry.getName().equals("AndroidManifest.xml")) {
                manifest.load(in);
            } else {
                in.readAllBytes();
            }
            if (entry.getName().equals("classes.dex")) {
                // The signer comes from classes.dex alone, as the first certificate of its first
                // signer's path; an entry without signers leaves it null.
                signer = entry.getCodeSigners() != null ? entry.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0) : null;
            }
        }
        jar.close();
        if (signer == null) {
            throw new IllegalArgumentException("Not signed: " + apk);
        }

        PackageInfo info = new PackageInfo();
        info.packageName = manifest.getProperty("package");
        info.versionCode = Integer.parseInt(manifest.getProperty("versionCode"));
        // Derived from the version code, e.g. versionCode 3 gives 1.3.
        info.versionName = "1." + info.versionCode;
        // The same time also names the installed copy, so each install gets a file of its own.
        info.lastUpdateTime = System.currentTimeMillis();
        String permissions = manifest.getProperty("permissions");
        // e.g. android.permission.CAMERA,android.permission.READ_SMS splits into two entries; an
        // empty value gives null rather than an array holding one empty string.
        info.requestedPermissions = permissions.isEmpty() ? null : permissions.split(",");
        info.signatures = new Signature[] { new Signature(signer.getEncoded()) };
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = manifest.getProperty("label");
        info.applicationInfo.minSdkVersion = 24;
        // The installed app keeps its own copy of the APK, as the system does.
        File installed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "installed-" + info.packageName + "-" + info.lastUpdateTime + ".apk");
        // REPLACE_EXISTING covers two installs of one package within the same millisecond.
        Files.copy(apk.toPath(), installed.toPath(), StandardCopyOption.REPLACE_EXISTING);
        info.applicationInfo.sourceDir = installed.getPath();
        info.applicationInfo.publicSourceDir = installed.getPath();
        // Runs before the package is added, so every requested platform permission is known to the
        // package manager once the package is in.
        declarePlatformPermissions(info.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** Declares the requested platform permissions that Robolectric's package manager does not know, as a device does. */
    private static void declarePlatformPermissions(String[] permissions) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // A null array, meaning no requested permissions, is walked as an empty one.
        for (String permission : permissions == null ? new String[0] : permissions) {
            // Only platform permissions are declared; the app's own permission names are left
            // alone.
            if (!permission.startsWith("android.permission.")) {
                continue;
            }
            try {
                // Known permissions return normally and are left untouched; only a
                // NameNotFoundException leads to a new entry.
                pm.getPermissionInfo(permission, 0);
            } catch (PackageManager.NameNotFoundException unknown) {
                PermissionInfo info = new PermissionInfo();
                info.name = permission;
                info.packageName = "android";
                // The prefix is stripped before the lookup, e.g. android.permission.CAMERA becomes
                // CAMERA, which is dangerous, while android.permission.INTERNET becomes normal.
                info.protectionLevel = DANGEROUS.contains(permission.substring("android.permission.".length()))
                        ? PermissionInfo.PROTECTION_DANGEROUS : PermissionInfo.PROTECTION_NORMAL;
                shadowOf(pm).addPermissionInfo(info);
            }
        }
    }

    /** Installs the app again signed with the key the app keeps for its original signature. */
    public static void installMonitored(String packageName) throws Exception {
        // Credentials are looked up by the signature of the copy installed now, so this must run
        // before the reinstall replaces that signature.
        SigningCredentials credentials = CertificateManager.getInstance(RuntimeEnvironment.getApplication())
                .getOrCreateCredentials(signatureOf(packageName));
        // Re-signs the copy that was installed last, so the content stays what the device already
        // has.
        File apk = new File(RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0).sourceDir);
        File signed = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + "-monitored.apk");
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("CERT", credentials.getPrivateKey(),
                Collections.singletonList(credentials.getCertificate())).build();
        new ApkSigner.Builder(Collections.singletonList(signer)).setInputApk(apk).setOutputApk(signed)
                .setMinSdkVersion(24).build().sign();
        // install verifies the new signature and replaces the package, leaving it signed with the
        // kept certificate.
        install(signed);
    }

    /** The certificate the installed package is signed with. */
    public static Signature signatureOf(String packageName) throws Exception {
        // Only the first signature is returned.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0];
    }

    /**
     * Plays the system's package installer for the next activity the app started for a result:
     * the uninstaller removes the package, the installer installs the APK; with perform false the
     * user cancels. Returns the intent that was answered.
     */
    public static Intent answerInstaller(Activity activity, boolean perform) throws Exception {
        // Null means no activity was started for a result that has not been taken yet.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) {
            throw new AssertionError("No activity started for a result");
        }
        Intent intent = request.intent;
        if (perform) {
            // The package change happens before the result is delivered, so the activity sees the
            // new state when it handles its result.
            performInstaller(intent);
        }
        shadowOf(activity).receiveResult(intent, perform ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        return intent;
    }

    /** Carries out what the intent asks of the system's package installer: an uninstall or an install. */
    public static void performInstaller(Intent intent) throws Exception {
        if (Intent.ACTION_UNINSTALL_PACKAGE.equals(intent.getAction())) {
            // The data URI has the form package:name, so its scheme-specific part is the package
            // to remove.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(intent.getData().getSchemeSpecificPart());
        } else if (Intent.ACTION_INSTALL_PACKAGE.equals(intent.getAction())) {
            // The data path is the APK file, and its own manifest and signature decide what is
            // installed; any other action changes nothing.
            install(new File(intent.getData().getPath()));
        }
    }

    /** What a test's job handler does with an intent that a job's step hands it. */
    public interface IntentHandler {
        void handle(Intent intent) throws Exception;
    }

    /** A job handler of a test's own: it runs every step offered and passes the step's intents to the test. */
    public static JobHandler jobHandler(IntentHandler handler) {
        return new JobHandler() {
            @Override
            public boolean accept(Job job) {
                // The step runs on the caller's thread before accept returns, and every job is
                // accepted.
                job.executeStep(this);
                return true;
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public void handleIntent(Intent intent) {
                try {
                    handler.handle(intent);
                } catch (Exception e) {
                    // Wrapped so a failure in the test's handler surfaces through the step without
                    // a checked exception.
                    throw new AssertionError(e);
                }
            }
        };
    }

    /** Opens the app's details screen and waits until it shows the app's name and both tabs. */
    public static ActivityController<AppDetailsActivity> openDetails(String packageName) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The label is read first so the wait below can compare the screen against it.
        String label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class).putExtra("packageName", packageName);
        ActivityController<AppDetailsActivity> controller = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup();
        AppDetailsActivity activity = controller.get();
        // setup creates and shows the activity, but its content may still be loading; the loop
        // idles the main looper until the name view shows the label and the pager holds two
        // children.
        waitFor(() -> label.equals(((TextView) activity.findViewById(R.id.app_name)).getText().toString())
                && ((ViewPager) activity.findViewById(R.id.view_pager)).getChildCount() == 2);
        return controller;
    }

    /** Whether the app's row is marked monitored. */
    public static boolean isMonitored(String packageName) {
        // True only for exactly one row whose value is 1; no row or several rows give false.
        return column(AppsContract.getPackageUri(packageName), "monitored").equals(List.of("1"));
    }

    /** The values of one column of the rows under the URI, as the provider orders them. */
    public static List<String> column(Uri uri, String column) {
        // With no selection or sort order, every row under the URI is returned in the provider's
        // order.
        return column(uri, column, null, null, null);
    }

    /** The values of one column of the rows under the URI that the selection picks, in the order given. */
    public static List<String> column(Uri uri, String column, String selection, String[] args, String sortOrder) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] { column }, selection, args, sortOrder);
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) {
            // Each value is read as text, whatever the column's type.
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    /** Delivers each change of the apps table to the observers of the URIs given, which lie below it. */
    public static void deliverAppChangesTo(Uri... below) {
        // Robolectric's resolver does not pass a change of a URI to observers of URIs below it, as Android does.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The observer watches the apps URI itself; on each change it notifies every URI given, so
        // their observers hear it.
        resolver.registerContentObserver(AppsContract.appsUri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                for (Uri each : below) {
                    resolver.notifyChange(each, null);
                }
            }
        });
    }

    /** Removes every job from the registry, which lives as long as the process, so that none counts in the next test. */
    public static void clearJobs() {
        // getTags hands out a copy, so unregistering inside the loop does not touch the map being
        // walked.
        for (String tag : JobRegistry.getInstance().getTags()) {
            JobRegistry.getInstance().unregister(tag);
        }
    }

    /** Waits until no other thread runs the app's code or a screen's load, so that none of it reaches into the next test. */
    public static void settle() throws InterruptedException {
        // A thread counts as busy while any of its frames is a loader's loadInBackground or an app
        // method other than run, and the current thread never counts; e.g. the receiver's thread
        // inside AppUpdater.updateApp keeps the wait going.
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getMethodName().equals("loadInBackground")
                        || frame.getClassName().startsWith("de.ixlelia") && !frame.getMethodName().equals("run"))));
    }

    /** Runs the main looper until the condition holds; work on other threads goes on meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up 20 seconds after the first check.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs posted main-thread work, such as notification tasks, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not reached in time");
            }
            // The pause lets other threads make progress between checks.
            Thread.sleep(10);
        }
    }
}
