/*
 * Turns an installed app into a monitored copy and replaces it. runStep backs up the app's file
 * and hands it to inline, which writes an inlined copy and then a signed copy. Job then sends the
 * signed file, kept in installFile, to the installer, while backup stays available for undo.
 */
package de.ixlelia.appguard.app.pro.jobs.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.apksig.ApkSigner;
import com.srt.appguard.inliner.Inliner;

import de.ixlelia.appguard.app.pro.job.step.StepType;
import de.ixlelia.appguard.app.pro.security.AppBackupUtils;
import de.ixlelia.appguard.app.pro.security.CertificateManager;
import de.ixlelia.appguard.app.pro.security.SigningCredentials;
import de.ixlelia.appguard.app.pro.security.TmpFileUtils;

import java.io.File;
import java.util.Collections;

/**
 * Makes an app monitored: INLINE builds the monitored copy, UNINSTALL removes the app (the copy is
 * signed with another key), INSTALL installs the copy.
 */
public class InlinedJob extends Job {

    public InlinedJob(Context context, String packageName) throws PackageManager.NameNotFoundException {
        // With these steps only INLINE reaches runStep: UNINSTALL and INSTALL go through intents,
        // and Job completes at INLINED without running it.
        this(context, packageName, StepType.INLINE, StepType.UNINSTALL, StepType.INSTALL, StepType.INLINED);
    }

    InlinedJob(Context context, String packageName, StepType... steps) throws PackageManager.NameNotFoundException {
        super(context, packageName, steps);
    }

    @Override
    protected boolean runStep(StepType step, Context context) throws Exception {
        // Runs the same backup and inlining whatever step is passed; a null backup fails the step.
        backup = AppBackupUtils.backupApk(context, getTag());
        return backup != null && inline(context, backup);
    }

    /**
     * Backs up the code and signature of the given app file, inlines the monitor into it and signs
     * the result with the key kept for the app's original signature.
     */
    protected boolean inline(Context context, File apk) throws Exception {
        if (!AppBackupUtils.doBackup(context, getTag(), apk)) {
            return false;
        }
        // The unsigned output is an intermediate file; only the signed file in installFile is
        // installed.
        File inlined = TmpFileUtils.createTmpFile(context, "inline", getTag() + ".apk", false);
        Inliner.inline(apk, inlined);

        // Credentials are looked up by the app's first original signature.
        SigningCredentials credentials = CertificateManager.getInstance(context).getOrCreateCredentials(packageInfo.signatures[0]);
        // "CERT" names the signer; apksig uses this name for the signer's entries under META-INF
        // in the JAR signature.
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("CERT", credentials.getPrivateKey(),
                Collections.singletonList(credentials.getCertificate())).build();
        installFile = TmpFileUtils.createTmpFile(context, "signed", getTag() + ".apk", true);
        // The app's minSdkVersion decides which signature schemes and digest algorithms apksig
        // uses, so the copy can still install on the oldest devices the app supports.
        new ApkSigner.Builder(Collections.singletonList(signer))
                .setInputApk(inlined)
                .setOutputApk(installFile)
                .setMinSdkVersion(packageInfo.applicationInfo.minSdkVersion)
                .build()
                .sign();
        return true;
    }
}
