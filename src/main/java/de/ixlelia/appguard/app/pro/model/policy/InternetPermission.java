/*
 * Special case of a system permission: it reports itself as internet and supplies a config dialog,
 * while its title and group label still come from SystemPermission's PackageManager lookup.
 */
package de.ixlelia.appguard.app.pro.model.policy;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import de.ixlelia.appguard.app.pro.fragment.InternetPermissionConfigFragment;

public class InternetPermission extends SystemPermission {
    public InternetPermission(Context context, long id, String policyName, String groupName, boolean mutable) {
        super(context, id, policyName, groupName, mutable);
    }

    @Override
    public boolean isInternet() {
        return true;
    }

    @Override
    public DialogFragment createConfigDialog(long assignmentId) {
        // Receives the assignment id from PolicyAssignment.createConfigDialog, not the policy id.
        return InternetPermissionConfigFragment.newInstance(assignmentId);
    }
}
