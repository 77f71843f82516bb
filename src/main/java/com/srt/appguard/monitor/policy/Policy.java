/*
 * Holds a fixed set of permission names. Only code in this package can create one, as
 * PolicyFactory does.
 */
package com.srt.appguard.monitor.policy;

/**
 * A group of permissions whose use the monitor checks and logs.
 */
public class Policy {
	private final String[] permissions;

	Policy(String... permissions) {
		this.permissions = permissions;
	}

	public String[] getPermissions() {
		return permissions;
	}
}
