/*
 * Describes one permission or custom rule to be written as a policies row: one constructor copies
 * name, group and protection level from a platform PermissionInfo and marks it PERMISSION, the
 * other takes them directly and marks it CUSTOM.
 */
package de.ixlelia.appguard.app.pro.security;

import android.content.pm.PermissionInfo;

import de.ixlelia.appguard.app.pro.provider.RuleKind;

class PermissionEntry {
	public final String permissionName; 
	public final String groupName;
	public final int protectionLevel;
	public final RuleKind type;
	
	public PermissionEntry(String permissionName, String groupName,
			int protectionLevel) {
		this.permissionName = permissionName;
		this.groupName = groupName;
		this.protectionLevel = protectionLevel;
		this.type = RuleKind.CUSTOM;
	}
	public PermissionEntry(PermissionInfo info) {
		this.permissionName = info.name;
		this.groupName = info.group;
		this.protectionLevel = info.protectionLevel;
		this.type = RuleKind.PERMISSION;
	}
}
