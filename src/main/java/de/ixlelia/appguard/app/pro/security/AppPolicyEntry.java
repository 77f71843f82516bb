/*
 * Wraps the row id of one policy settings row that links an app to a policy.
 */
package de.ixlelia.appguard.app.pro.security;

class AppPolicyEntry {

	public long rowId;

	public AppPolicyEntry(long rowId) {
		this.rowId = rowId;
	}
}
