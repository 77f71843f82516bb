/*
 * Callbacks for the dashboard's manage-apps button and app row taps.
 */
package de.ixlelia.appguard.app.pro.view;

import de.ixlelia.appguard.app.pro.model.AppInfo;

public interface DashboardListener {
	void onManageAppsClick();
	void onAppClick(AppInfo app);
}
