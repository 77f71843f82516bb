/*
 * Handles a package broadcast by refreshing that package's row on a background thread, then reads
 * the row back. For a fresh install whose row is not monitored, it builds a notification and hands
 * it to the main thread. A failed row update ends the work with a log line and no notification.
 */
package de.ixlelia.appguard.app.pro.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.activity.AppDetailsActivity;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.security.AppUpdater;

import java.io.IOException;

/**
 * Keeps the app table current when a package is installed or replaced. A new install of an app
 * that is not monitored is announced with a notification that opens the app's details.
 */
public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The data URI has the form package:name, so its scheme-specific part is the package name.
		final String packageName = intent.getData().getSchemeSpecificPart();
		final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		// The worker thread outlives this call, so it keeps the application context rather than
		// the receiver's.
		final Context appContext = context.getApplicationContext();

		new Thread() {
			@Override
			public void run() {
				try {
					new AppUpdater(appContext).updateApp(packageName);
				} catch (IOException e) {
					Log.e("InstallReceiver", "Could not update " + packageName, e);
					return;
				}
				Cursor cursor = appContext.getContentResolver().query(AppsContract.getPackageUri(packageName),
						new String[] { "applicationName", AppsContract.MONITORED }, null, null, null);
				// Column 0 is the name and column 1 the monitored flag; replacements, missing rows
				// and monitored apps get no notification.
				if (!replacing && cursor.moveToFirst() && cursor.getInt(1) == 0) {
					notifyInstall(appContext, packageName, cursor.getString(0));
				}
				cursor.close();
			}
		}.start();
	}

	void notifyInstall(Context context, String packageName, String applicationName) {
		Intent details = new Intent(context, AppDetailsActivity.class);
		// Needed because the details activity is started from outside an activity.
		details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		details.putExtra("packageName", packageName);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.notification_install_title))
				.setContentText(context.getString(R.string.notification_install_text, applicationName))
				.setContentIntent(PendingIntent.getActivity(context, 0, details, PendingIntent.FLAG_UPDATE_CURRENT));
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The task built from the manager and builder runs on the main looper rather than on this
		// worker thread.
		new Handler(Looper.getMainLooper()).post(new InstallNotificationTask(this, notificationManager, builder));
	}
}
