/*
 * Posts a prepared notification when run, under the tag "INSTALL_NOTIFICATION" and id 0.
 */
package de.ixlelia.appguard.app.pro.receiver;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;

class InstallNotificationTask implements Runnable {
	final InstallReceiver installReceiver;
	private final NotificationManager notificationManager;
	private final NotificationCompat.Builder notificationBuilder;
	
	InstallNotificationTask(InstallReceiver installReceiver, NotificationManager notificationManager, NotificationCompat.Builder notificationBuilder) {
		this.installReceiver = installReceiver;
		this.notificationManager = notificationManager;
		this.notificationBuilder = notificationBuilder;
	}
	
	@Override
	public void run() {
	    // The builder is built only at run time, so changes made to it beforehand appear, and each
	    // run replaces the last notification with this tag and id.
	    notificationManager.notify("INSTALL_NOTIFICATION", 0, notificationBuilder.build());
	}
}
