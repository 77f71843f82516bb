/*
 * Keeps the Play Store version data of monitored apps current and notifies about available
 * updates, working on the IntentService worker thread. Each intent passes authentication, network
 * and throttle checks in onHandleIntent. A run then either sets an alarm for the remaining
 * throttle time or calls checkVersions. checkVersions refreshes the single monitored app with the
 * oldest lastVersionCheck, posts or clears the update notification, and sets an alarm for the next
 * run. The last_google_play_access preference links updateVersionInfo, which writes it, with
 * getThrottleRemaining, which reads it, spacing lookups by a 300000 ms window.
 */
package de.ixlelia.appguard.app.pro.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.activity.AppListActivity;
import de.ixlelia.appguard.app.pro.market.MarketApp;
import de.ixlelia.appguard.app.pro.market.PlayStoreClient;
import de.ixlelia.appguard.app.pro.model.AppInfo;
import de.ixlelia.appguard.app.pro.model.ObservableAppInfo;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.receiver.IgnoreUpdatesReceiver;

import java.util.ArrayList;
import java.util.List;

public class UpdateService extends IntentService
{
    /**
     * Both are set in onCreate, which the platform calls before any intent reaches onHandleIntent.
     */
    private AlarmManager alarmManager;
    private PlayStoreClient playStoreClient;


    public UpdateService()
    {
        super("UpdateService");
    }


    @Override
    public IBinder onBind(final Intent intent)
    {
        // No binding is offered; the service works only through start intents, including the ones
        // its own alarm sends.
        return null;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        playStoreClient = new PlayStoreClient(this);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(final Intent intent)
    {
        // Returning here sets no alarm, so checks resume only when something starts the service
        // again.
        if (!playStoreClient.isAuthenticated()) {
            Log.i("UpdateService", "Unable to retrieve auth tokens.");
            return;
        }

        if (!isNetworkAvailable()) {
            Log.i("UpdateService", "Device is offline.");
            return;
        }

        // Example: the last Play Store access was 120 s ago, so 300000 − 120000 = 180000 ms
        // remain. The log says 180 s and an alarm is set for that delay instead of checking now.
        long timeLeft = getThrottleRemaining();
        if (timeLeft > 0) {
            Log.i("UpdateService", "Throttle " + (timeLeft/1000) + " s");
            scheduleNextCheck(timeLeft);
        } else {
            checkVersions();
        }
    }


    /**
     * Always builds the same PendingIntent (request code 0, same target), so cancel followed by
     * set leaves at most one pending alarm for this service.
     */
    private void scheduleNextCheck(final long delay)
    {
        final Intent alarmIntent = new Intent(getApplicationContext(), UpdateService.class);
        final PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);
    }


    private void checkVersions()
    {
        final ContentResolver contentResolver = getContentResolver();

        final String[] columnNames = {
                AppsContract._ID,
                AppsContract.PACKAGE_NAME,
                "lastVersionCheck"
        };
        // Monitored apps are sorted ascending by lastVersionCheck, so the first row is the one
        // checked longest ago.
        final Cursor cursor = contentResolver.query(AppsContract.appsUri, columnNames, AppsContract.MONITORED + "=1", null, "lastVersionCheck");

        // 24 h is 86400000 ms between checks of one app. 5 min is 300000 ms after a lookup, equal
        // to the throttle window in getThrottleRemaining.
        final long period = 24 * 60 * 60 * 1000;
        final long minPeriod = 5 * 60 * 1000;
        final long startTime = System.currentTimeMillis();
        final long staleBefore = startTime - period;
        // Stays at 24 h when no monitored app exists.
        long nextPeriod = period;

        // Only the first row is handled, so each run makes at most one Play Store lookup and later
        // alarms work through the remaining apps.
        if (cursor.moveToNext()) {
            final long id = cursor.getLong(0);
            final String packageName = cursor.getString(1);
            final long lastVersionCheck = cursor.getLong(2);

            if (lastVersionCheck < staleBefore) {
                updateVersionInfo(id, packageName);
                // After a lookup, the next run comes 5 min later, when the access stamp just
                // written has about left the throttle window, so the next stale app follows
                // quickly.
                nextPeriod = minPeriod;
            } else {
                // Example: the oldest check was 20 h ago, so 86400000 − 72000000 = 14400000 ms,
                // and the next run is in 4 h, when that app turns stale.
                nextPeriod = (lastVersionCheck + period) - System.currentTimeMillis();
            }
        }
        cursor.close();

        // The notification is rebuilt on every run from the stored version codes, whether or not a
        // lookup happened.
        showUpdateNotification();

        Log.d("UpdateService", "Next version update in " + (nextPeriod/1000) + " s");
        scheduleNextCheck(nextPeriod);
    }


    private void updateVersionInfo(final long id, final String packageName)
    {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The access stamp is written before the lookup, so a failed lookup still starts the
        // throttle window.
        preferences.edit().putLong("last_google_play_access", System.currentTimeMillis()).apply();

        final ContentResolver contentResolver = getContentResolver();
        final ContentValues contentValues = new ContentValues();
        // lastVersionCheck is set even if the lookup fails or finds nothing, which moves the app
        // to the end of the checking order for the next 24 h.
        contentValues.put("lastVersionCheck", System.currentTimeMillis());
        try {
            final MarketApp marketApp = playStoreClient.findApp(packageName);
            if (marketApp != null) {
                // The market app's title goes into the playStoreId column and its version code
                // into latestVersionCode; a null result leaves both untouched.
                contentValues.put("playStoreId", marketApp.getTitle());
                contentValues.put("latestVersionCode", marketApp.getVersionCode());
            }
        }
        catch (RuntimeException e) {
            // A RuntimeException from the lookup is only logged, and the row still receives the
            // new lastVersionCheck below.
            Log.w("UpdateService", "Error retrieving version information for " + packageName + ".", e);
        }
        contentResolver.update(AppsContract.getAppUri(id), contentValues, null, null);
        Log.d("UpdateService", "Updating version info for " + packageName + ": " + contentValues);
    }


    private long getThrottleRemaining()
    {
        final long throttleWindow = 300000;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final long lastAccess = preferences.getLong("last_google_play_access", 0);
        final long elapsed = System.currentTimeMillis() - lastAccess;
        // Negative once the window has passed. With no stored access, the default 0 makes elapsed
        // the whole clock value, so the first run never waits.
        return throttleWindow - elapsed;
    }


    private boolean isNetworkAvailable()
    {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Roaming connections count as unavailable, so no lookups run while roaming.
        return networkInfo != null && networkInfo.isConnected() && !networkInfo.isRoaming();
    }


    /**
     * Shows one summary notification for all apps with a newer Play Store version not yet
     * notified, or removes it when there are none.
     */
    private void showUpdateNotification()
    {
        final ContentResolver contentResolver = getContentResolver();
        // Rows qualify when the installed versionCode is below latestVersionCode and
        // latestVersionCode exceeds lastNotifiedVersionCode; the results are ordered by
        // applicationName.
        final Cursor cursor = contentResolver.query(AppsContract.appsUri, ObservableAppInfo.getColumnNames(),
                "versionCode<latestVersionCode AND latestVersionCode>lastNotifiedVersionCode", null, "applicationName");

        final List<AppInfo> outdatedApps = new ArrayList<AppInfo>();
        while (cursor.moveToNext()) {
            outdatedApps.add(ObservableAppInfo.fromCursor(cursor));
        }
        cursor.close();

        final NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (outdatedApps.size() > 0) {
            // These are parallel arrays, so index i describes outdatedApps.get(i). Example: apps
            // 'Alpha' and 'Beta' give the subtext 'Alpha, Beta' and the number 2.
            final String[] packageNames =  new String[outdatedApps.size()];
            final long[] latestVersionCodes = new long[outdatedApps.size()];
            final StringBuilder subText = new StringBuilder();
            for (int i = 0; i < outdatedApps.size(); i++) {
                final AppInfo appInfo = outdatedApps.get(i);
                if (i != 0) {
                    subText.append(", ");
                }
                subText.append(appInfo.getApplicationName());
                packageNames[i] = appInfo.getPackageName();
                latestVersionCodes[i] = appInfo.getLatestVersionCode();
            }

            final Intent contentIntent = new Intent(this, AppListActivity.class);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            contentIntent.putExtra("appFilter", 3);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so the
            // extras always match the current list.
            final PendingIntent pendingContentIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            final Intent deleteIntent = new Intent(this, IgnoreUpdatesReceiver.class);
            deleteIntent.putExtra("de.ixlelia.appguard.app.pro.receiver.IgnoreUpdatesReceiver.EXTRA_PACKAGE_NAMES", packageNames);
            deleteIntent.putExtra("de.ixlelia.appguard.app.pro.receiver.IgnoreUpdatesReceiver.EXTRA_VERSION_CODES", latestVersionCodes);
            // Dismissing the notification sends the listed package names and latest version codes
            // to IgnoreUpdatesReceiver.
            final PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(this, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setTicker(getString(R.string.notification_updates_ticker))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification_updates_title))
                    .setSubText(subText.toString())
                    .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap())
                    .setNumber(outdatedApps.size())
                    .setContentIntent(pendingContentIntent)
                    .setDeleteIntent(pendingDeleteIntent);

            // notify and cancel use the same tag and id 0, so a new list replaces the old
            // notification and an empty list removes it.
            notificationManager.notify("UpdateService", 0, notificationBuilder.build());
        } else {
            notificationManager.cancel("UpdateService", 0);
        }
    }

}
