/*
 * Supplies display text for custom policies. The one known media-storage policy name gets a
 * localized title and group label from resources. Any other name is shown as its raw policy and
 * group names.
 */
package de.ixlelia.appguard.app.pro.model.policy;

import android.content.Context;

import de.ixlelia.appguard.app.pro.R;

public class CustomPermission extends PolicyPermission {
    private final String title;
    private final String groupTitle;

    public CustomPermission(Context context, long id, String policyName, String groupName, boolean mutable) {
        super(id, policyName, groupName, mutable);
        // The constant comes first in equals, so a null policy name falls through to the raw-name
        // branch instead of throwing.
        if ("appguard.permission.ACCESS_MEDIA_STORAGE".equals(policyName)) {
            title = context.getString(R.string.permission_label_ACCESS_MEDIA_STORAGE);
            groupTitle = context.getString(R.string.permission_group_label_APPGUARD);
        } else {
            title = policyName;
            groupTitle = groupName;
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
