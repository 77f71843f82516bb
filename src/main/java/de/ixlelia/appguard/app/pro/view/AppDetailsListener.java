/*
 * Callbacks for the app details screen, one per action button.
 */
package de.ixlelia.appguard.app.pro.view;

public interface AppDetailsListener {
	void onMonitorClick();
	void onUpdateClick();
	void onCancelClick();
	void onUndoClick();
	void onRetryClick();
}
