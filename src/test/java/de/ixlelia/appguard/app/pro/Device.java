package de.ixlelia.appguard.app.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.apksig.ApkSigner;

import de.ixlelia.appguard.app.pro.service.JobService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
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

    /**
     * Starts the job service (or a test's subclass of it) as the system does when a screen binds
     * it, and returns it.
     */
    public static <T extends JobService> T startJobService(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), JobService.class), service.onBind(null));
        return service;
    }

    /** Writes an APK of the app, signed by a new key of its developer, and installs it. */
    public static File installApp(String packageName, String label, int versionCode, String... permissions) throws Exception {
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
        File unsigned = new File(apk.getPath() + ".unsigned");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(("package=" + packageName + "\nlabel=" + label + "\nversionCode=" + versionCode
                + "\npermissions=" + String.join(",", permissions) + "\n").getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(("code of " + packageName + " " + versionCode).getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("res/raw/data"));
        zip.write(new byte[1000]);
        zip.close();

        X500Name name = new X500Name("CN=" + label + " Developer");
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
        info.versionName = "1." + info.versionCode;
        info.lastUpdateTime = System.currentTimeMillis();
        String permissions = manifest.getProperty("permissions");
        info.requestedPermissions = permissions.isEmpty() ? null : permissions.split(",");
        info.signatures = new Signature[] { new Signature(signer.getEncoded()) };
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = manifest.getProperty("label");
        info.applicationInfo.minSdkVersion = 24;
        // The installed app keeps its own copy of the APK, as the system does.
        File installed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "installed-" + info.packageName + "-" + info.lastUpdateTime + ".apk");
        Files.copy(apk.toPath(), installed.toPath(), StandardCopyOption.REPLACE_EXISTING);
        info.applicationInfo.sourceDir = installed.getPath();
        info.applicationInfo.publicSourceDir = installed.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** The certificate the installed package is signed with. */
    public static Signature signatureOf(String packageName) throws Exception {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0];
    }

    /**
     * Plays the system's package installer for the next activity the app started for a result:
     * the uninstaller removes the package, the installer installs the APK; with perform false the
     * user cancels. Returns the intent that was answered.
     */
    public static Intent answerInstaller(Activity activity, boolean perform) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) {
            throw new AssertionError("No activity started for a result");
        }
        Intent intent = request.intent;
        if (perform && Intent.ACTION_UNINSTALL_PACKAGE.equals(intent.getAction())) {
            shadowOf(activity.getPackageManager()).removePackage(intent.getData().getSchemeSpecificPart());
        } else if (perform && Intent.ACTION_INSTALL_PACKAGE.equals(intent.getAction())) {
            install(new File(intent.getData().getPath()));
        }
        shadowOf(activity).receiveResult(intent, perform ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        return intent;
    }

    /** Runs the main looper until the condition holds; work on other threads goes on meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not reached in time");
            }
            Thread.sleep(10);
        }
    }
}
