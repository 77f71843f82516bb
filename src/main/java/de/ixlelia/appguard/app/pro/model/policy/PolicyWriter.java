/*
 * Turns one package's stored policy assignments into a monitor config file. writeMonitorConfig
 * reads every assignment row for the package and records each policy's enabled state. For the
 * INTERNET policy it also attaches the package's host rows as a map from host to state under the
 * key "hosts". The config is written to policies/<package>.xml under the app's files directory and
 * made readable by all users. The result is true on success and false if writing fails.
 */
package de.ixlelia.appguard.app.pro.model.policy;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.srt.appguard.monitor.MonitorConfig;

import de.ixlelia.appguard.app.pro.provider.HostsContract;
import de.ixlelia.appguard.app.pro.provider.PolicySettingsContract;

import java.io.File;
import java.util.HashMap;

public class PolicyWriter {
    public static boolean writeMonitorConfig(Context context, String packageName) {
        MonitorConfig config = new MonitorConfig();

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(PolicySettingsContract.uriForPackage(packageName), null, null, null, null);
        // Exceptions thrown while reading rows happen outside the try below, so they reach the
        // caller instead of producing false.
        while (cursor.moveToNext()) {
            PolicyAssignment policy = PolicyAssignment.fromCursor(context, cursor);
            String permission = policy.getPolicyName();
            config.setPermissionStatus(permission, policy.isEnabled());
            if (Manifest.permission.INTERNET.equals(permission)) {
                HashMap meta = new HashMap();
                Cursor hostCursor = cr.query(HostsContract.getPackageHostsUri(packageName), new String[] { HostsContract.HOST, HostsContract.STATE }, null, null, null);
                while (hostCursor.moveToNext()) {
                    // A host that appears twice keeps the state from its last row, since put
                    // overwrites the earlier entry.
                    meta.put(hostCursor.getString(0), hostCursor.getString(1));
                }
                // Hosts are attached only when at least one host row exists, so an empty host list
                // adds no "hosts" entry.
                if (hostCursor.getCount() > 0) {
                    config.setPermissionMetaInfo(permission, "hosts", meta);
                }
                hostCursor.close();
            }
        }
        cursor.close();

        try {
            File policyDirectory = getPolicyDirectory(context);
            File file = new File(policyDirectory, packageName + ".xml");
            config.write(file);
            // false as the second argument grants read access to all users, not only the owner.
            file.setReadable(true, false);
            return true;
        } catch (Exception ex) {
            Log.e("PolicyWriter", "Could not write monitor config file for " + packageName + " (" + ex.getMessage() + ")");
            return false;
        }
    }

    public static File getPolicyDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "policies");
        // The mkdirs result is ignored, so a directory that already exists is fine; the execute
        // bit for everyone lets other users reach the readable files inside.
        dir.mkdirs();
        dir.setExecutable(true, false);
        return dir;
    }
}
