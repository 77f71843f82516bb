/*
 * Every step runs the same backup-and-restore pair of calls and keeps both results in fields
 * inherited from Job.
 */
package de.ixlelia.appguard.app.pro.jobs.core;

import android.content.Context;
import android.content.pm.PackageManager;

import de.ixlelia.appguard.app.pro.job.step.StepType;
import de.ixlelia.appguard.app.pro.security.AppBackupUtils;

/**
 * Puts a monitored app's original back: RESTORE rebuilds it from the backup, UNINSTALL removes the
 * monitored app, INSTALL installs the original.
 */
public class RestoredJob extends Job {

    public RestoredJob(Context context, String packageName) throws PackageManager.NameNotFoundException {
        super(context, packageName, StepType.RESTORE, StepType.UNINSTALL, StepType.INSTALL, StepType.RESTORED);
    }

    @Override
    protected boolean runStep(StepType step, Context context) {
        // Both fields are set on each call, and the step reports failure when either the backup or
        // the restored file is null.
        backup = AppBackupUtils.backupApk(context, getTag());
        installFile = AppBackupUtils.restoreApp(context, getTag());
        return backup != null && installFile != null;
    }
}
