/*
 * Holds the row id and stored lastUpdated time of one apps-table row; AppUpdater rewrites the row
 * when the package's lastUpdateTime is newer.
 */
package de.ixlelia.appguard.app.pro.security;

class AppRecord {

	public long rowId;
	public long lastUpdated;

	public AppRecord(long rowId, long lastUpdated) {
		this.rowId = rowId;
		this.lastUpdated = lastUpdated;
	}
}
