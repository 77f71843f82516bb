/*
 * Base type for a policy as shown to the user, plus a factory that picks the subclass from the
 * policy name and kind. The base class uses the policy name as its title, reports no internet
 * handling and offers no config dialog. Subclasses override these.
 */
package de.ixlelia.appguard.app.pro.model.policy;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.DialogFragment;

import de.ixlelia.appguard.app.pro.provider.RuleKind;

import java.util.HashSet;
import java.util.Set;

public class PolicyPermission {
    /**
     * Four system permission names, filled once when the class loads and shared by all subclasses.
     */
    protected static Set dangerousPermissions;
    private final String policyName;
    private final String groupName;
    private long policyId;
    private boolean mutable;

    static {
        dangerousPermissions = new HashSet();
        dangerousPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        dangerousPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        dangerousPermissions.add(Manifest.permission.READ_PHONE_STATE);
        dangerousPermissions.add(Manifest.permission.WAKE_LOCK);
    }

    public static PolicyPermission create(Context context, long policyId, String policyName, String groupName, RuleKind type, boolean mutable) {
        // INTERNET is checked before the kind, so that name always becomes InternetPermission
        // whatever kind the row has.
        if (Manifest.permission.INTERNET.equals(policyName)) {
            return new InternetPermission(context, policyId, policyName, groupName, mutable);
        } else if (type == RuleKind.PERMISSION) {
            return new SystemPermission(context, policyId, policyName, groupName, mutable);
        } else if (type == RuleKind.CUSTOM) {
            return new CustomPermission(context, policyId, policyName, groupName, mutable);
        } else {
            // Any other kind, including null, because both comparisons above then fail, falls back
            // to the plain base class.
            return new PolicyPermission(policyId, policyName, groupName, mutable);
        }
    }

    public PolicyPermission(long policyId, String policyName, String groupName, boolean mutable) {
        this.policyId = policyId;
        this.policyName = policyName;
        this.groupName = groupName;
        this.mutable = mutable;
    }

    public String getPolicyName() {
        return policyName;
    }

    public String getTitle() {
        return policyName;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isMutable() {
        return mutable;
    }

    public boolean isInternet() {
        return false;
    }

    public DialogFragment createConfigDialog(long assignmentId) {
        return null;
    }
}
