/*
 * Resolves display labels for an Android permission and its group through the PackageManager, and
 * falls back to the raw names when either one is not found.
 */
package de.ixlelia.appguard.app.pro.model.policy;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

public class SystemPermission extends PolicyPermission {
    private final String title;
    private final String groupTitle;

    public SystemPermission(Context context, long id, String policyName, String groupName, boolean mutable) {
        super(id, policyName, groupName, mutable);

        PackageManager pm = context.getPackageManager();
        PermissionInfo permissionInfo = null;
        try {
            // NameNotFoundException is swallowed and leaves permissionInfo null, so an unknown
            // permission shows its raw name as the title.
            permissionInfo = pm.getPermissionInfo(policyName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (permissionInfo != null) {
            this.title = permissionInfo.loadLabel(pm).toString();
        } else {
            this.title = policyName;
        }

        PermissionGroupInfo groupInfo = null;
        try {
             // An unknown group name likewise leaves groupInfo null, and the raw group name is
             // used as the label.
             groupInfo = pm.getPermissionGroupInfo(groupName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (groupInfo != null) {
            this.groupTitle = groupInfo.loadLabel(pm).toString();
        } else {
            this.groupTitle = groupName;
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getGroupName() {
        return groupTitle;
    }
}
