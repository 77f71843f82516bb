/*
 * Links one app to one policy with an enabled flag, built from a joined cursor row that holds both
 * the assignment's columns and the policy's own columns. fromCursor first builds the fitting
 * PolicyPermission subclass through PolicyPermission.create, then reads the ids and the flag. The
 * name, title, group, mutability, internet and dialog accessors all delegate to that policy. Only
 * the enabled flag can change after construction.
 */
package de.ixlelia.appguard.app.pro.model.policy;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;

import de.ixlelia.appguard.app.pro.provider.RuleKind;

import java.util.HashSet;
import java.util.Set;

public class PolicyAssignment {
    private long id;
    private long appId;
    private long policyId;
    private boolean enabled;
    private PolicyPermission policy;
    private final Set pendingChanges;

    /**
     * Unlike AppInfo, columns are found with getColumnIndex, which returns -1 for a missing column
     * instead of throwing.
     */
    public static PolicyAssignment fromCursor(Context context, Cursor cursor) {
        PolicyPermission policy = buildPolicy(context, cursor);
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        long appId = cursor.getLong(cursor.getColumnIndex("appId"));
        long policyId = cursor.getLong(cursor.getColumnIndex("policyId"));
        boolean enabled = cursor.getInt(cursor.getColumnIndex("enabled")) != 0;
        return new PolicyAssignment(id, appId, policyId, policy, enabled);
    }

    private static PolicyPermission buildPolicy(Context context, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("policyId"));
        String name = cursor.getString(cursor.getColumnIndex("policyName"));
        String group = cursor.getString(cursor.getColumnIndex("groupName"));
        // Enum valueOf throws IllegalArgumentException when the type column holds a name that is
        // not a RuleKind constant, and NullPointerException when it is null.
        RuleKind kind = RuleKind.valueOf(cursor.getString(cursor.getColumnIndex("type")));
        boolean mutable = cursor.getInt(cursor.getColumnIndex("mutable")) != 0;
        return PolicyPermission.create(context, id, name, group, kind, mutable);
    }

    public PolicyAssignment(long id, long appId, long policyId, PolicyPermission policy, boolean enabled) {
        this.id = id;
        this.appId = appId;
        this.policyId = policyId;
        this.policy = policy;
        this.enabled = enabled;
        this.pendingChanges = new HashSet();
    }

    public long getId() {
        return id;
    }

    public String getPolicyName() {
        return policy.getPolicyName();
    }

    public String getTitle() {
        return policy.getTitle();
    }

    public String getGroupName() {
        return policy.getGroupName();
    }

    public boolean isMutable() {
        return policy.isMutable();
    }

    public boolean isInternet() {
        return policy.isInternet();
    }

    public DialogFragment createConfigDialog() {
        // Passes this assignment's id; the base policy returns null, so only policy types that
        // override this method give a dialog.
        return policy.createConfigDialog(id);
    }

    public boolean isEnabled() {
         return enabled;
    }

    /**
     * Changes only this object; this method does not write the flag back to storage.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
