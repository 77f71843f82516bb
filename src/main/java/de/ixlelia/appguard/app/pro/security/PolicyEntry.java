/*
 * Holds the row id of one policies-table row, looked up by policy name.
 */
package de.ixlelia.appguard.app.pro.security;

class PolicyEntry {

	public long rowId;

	public PolicyEntry(long rowId) {
		this.rowId = rowId;
	}
}
