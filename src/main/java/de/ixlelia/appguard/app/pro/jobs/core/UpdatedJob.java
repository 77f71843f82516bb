/*
 * Downloads the store's newest APK of the package into a temp file, reporting progress as bytes
 * arrive. On the INLINE step it backs up the installed APK and passes the download to inline. The
 * download field carries the file from one step to the next, so the download must have run first
 * on the same object.
 */
package de.ixlelia.appguard.app.pro.jobs.core;

import android.content.Context;
import android.content.pm.PackageManager;

import de.ixlelia.appguard.app.pro.job.step.StepType;
import de.ixlelia.appguard.app.pro.market.DownloadInfo;
import de.ixlelia.appguard.app.pro.market.PlayStoreClient;
import de.ixlelia.appguard.app.pro.security.AppBackupUtils;
import de.ixlelia.appguard.app.pro.security.TmpFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Updates a monitored app: DOWNLOAD fetches the store's newest version, INLINE makes it monitored
 * with the same key as the installed copy, so INSTALL needs no uninstall.
 */
public class UpdatedJob extends InlinedJob {
    private File download;

    public UpdatedJob(Context context, String packageName) throws PackageManager.NameNotFoundException {
        super(context, packageName, StepType.DOWNLOAD, StepType.INLINE, StepType.INSTALL, StepType.INLINED);
    }

    @Override
    protected boolean runStep(StepType step, Context context) throws Exception {
        // Only INLINE is handled here; every other step takes the download path below.
        if (step == StepType.INLINE) {
            backup = AppBackupUtils.backupApk(context, getTag());
            return backup != null && inline(context, download);
        }
        DownloadInfo info = new PlayStoreClient(context).getDownloadInfo(getTag());
        // Without download info from the store the step fails before any connection is opened.
        if (info == null) {
            return false;
        }
        URLConnection connection = info.uri.toURL().openConnection();
        connection.setRequestProperty("User-Agent", info.userAgent);
        connection.setRequestProperty("Cookie", info.cookie);
        // This is -1 when the server sends no length, and that value is passed on unchanged as the
        // progress maximum.
        int length = connection.getContentLength();
        download = TmpFileUtils.createTmpFile(context, "download", getTag() + ".apk", false);
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(download);
        try {
            byte[] buffer = new byte[8192];
            int total = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                total += count;
                // Reported after every chunk, e.g. a 20000-byte file reports 8192, 16384, then
                // 20000.
                notifyProgress(total, length);
            }
        } finally {
            in.close();
            out.close();
        }
        return true;
    }
}
