/*
 * Drives UpdateService under Robolectric against a fake device with two monitored apps, a store
 * account and a catalogue folder. In that catalogue the notes app has a newer version and the game
 * does not. Each test runs the service once or twice, then reads the apps' rows from the content
 * provider, the posted notification and the next scheduled alarm. Together the tests fix the
 * schedule: one app per run, the one checked longest ago; five minutes between store accesses,
 * kept in the last_google_play_access preference; a day between checks of one app; and no store
 * access until an account is chosen.
 */
package de.ixlelia.appguard.app.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import de.ixlelia.appguard.app.pro.Device;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.receiver.IgnoreUpdatesReceiver;
import de.ixlelia.appguard.app.pro.security.AppUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private static final String NOTES = "com.example.notes";
    private static final String GAME = "com.example.game";

    /**
     * Shared by the service, the content provider and the receiver, so that all of them see the
     * same preferences and rows.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The catalogue folder. The third test deletes catalogue.txt in it to make the store fail.
     */
    private File market;

    @Before
    public void setUp() throws Exception {
        Device.registerGservices();
        Device.addStoreAccount("user@example.com");

        Device.installApp(NOTES, "Notes", 3, "android.permission.INTERNET");
        Device.installMonitored(NOTES);
        Device.installApp(GAME, "Game", 1, "android.permission.INTERNET");
        Device.installMonitored(GAME);
        // Runs before setLong and getLong, which read and write the apps' rows in the provider.
        new AppUpdater(context).updateDatabase();
        // Both are due for a check; the game was checked more recently.
        setLong(GAME, "lastVersionCheck", 1000);

        // Notes is installed at version 3 and listed at 5, so it has an update. The game is
        // installed and listed at 1, so it has none.
        market = Device.openMarket("com.example.notes 5 Notes\ncom.example.game 1 Game\n");
    }

    @After
    public void tearDown() {
        // The stub store client reads this property. Clearing it keeps one test's catalogue folder
        // out of the next test.
        System.clearProperty("market.dir");
    }

    private void chooseAccount() {
        // The second test shows that nothing is checked until this preference is set.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("google_update_account", "user@example.com").commit();
    }

    private void setLong(String packageName, String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        context.getContentResolver().update(AppsContract.getPackageUri(packageName), values, null, null);
    }

    private long getLong(String packageName, String column) {
        // Takes the value from the first row that comes back. It throws if the package has no row
        // or the value is not a number.
        return Long.parseLong(Device.column(AppsContract.getPackageUri(packageName), column).get(0));
    }

    private void runUpdateService() {
        // Calls onHandleIntent directly, so the whole run ends on the test thread before the
        // asserts.
        Robolectric.buildService(UpdateService.class).create().get().onHandleIntent(new Intent(context, UpdateService.class));
    }

    private Notification updateNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null when no notification with this tag and id 0 is showing. Several asserts rely
        // on that.
        return shadowOf(manager).getNotification("UpdateService", 0);
    }

    @Test
    public void runChecksTheAppCheckedLongestAgoAndNotifiesItsUpdateUntilDismissed() throws Exception {
        chooseAccount();
        runUpdateService();

        // Notes still has its starting check time while the game has 1000, so only notes is asked.
        assertEquals(5, getLong(NOTES, "latestVersionCode"));
        assertTrue(getLong(NOTES, "lastVersionCheck") > 1000);
        assertEquals(1000, getLong(GAME, "lastVersionCheck"));
        Notification notification = updateNotification();
        assertNotNull(notification);
        assertEquals("Notes", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());

        // The user dismisses the notification.
        new IgnoreUpdatesReceiver().onReceive(context, shadowOf(notification.deleteIntent).getSavedIntent());
        // Recording the dismissed version 5 keeps that same version from being notified again.
        assertEquals(5, getLong(NOTES, "lastNotifiedVersionCode"));

        // Five minutes later the next run checks the game, which has no update, and shows nothing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("last_google_play_access").commit();
        // The preference was removed just above. Otherwise this run, within five minutes of the
        // first, would wait instead of checking.
        runUpdateService();
        assertTrue(getLong(GAME, "lastVersionCheck") > 1000);
        // The first run posted a notification, so null here means none is left showing after the
        // second run.
        assertNull(updateNotification());
    }

    @Test
    public void noAccountOrARecentStoreAccessAsksNothing() throws Exception {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);

        // No account chosen: the tokens of the device's account are not used.
        runUpdateService();
        assertEquals(0, getLong(NOTES, "lastVersionCheck"));
        // Without an account the service does not even schedule a retry.
        assertNull(alarms.getNextScheduledAlarm());

        // The store was asked two minutes ago: the check waits for the remaining three.
        chooseAccount();
        long lastAccess = System.currentTimeMillis() - 2 * 60 * 1000;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_google_play_access", lastAccess).commit();
        runUpdateService();
        assertEquals(0, getLong(NOTES, "lastVersionCheck"));
        assertNull(updateNotification());
        long triggerAt = alarms.getNextScheduledAlarm().triggerAtTime;
        // The alarm is expected at lastAccess plus 5 minutes, which is now plus about 3. The
        // 5-second margin allows for time spent in the run, and the message prints the offset that
        // was found.
        assertTrue("alarm at " + (triggerAt - lastAccess), Math.abs(triggerAt - (lastAccess + 5 * 60 * 1000)) < 5000);
    }

    @Test
    public void nextRunFollowsTheOldestCheckAndStoreErrorsStillCountAsChecks() throws Exception {
        chooseAccount();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long hour = 60 * 60 * 1000;

        // Both apps were checked within the day: nothing is asked; the next run comes when the
        // older check is a day old.
        long now = System.currentTimeMillis();
        setLong(NOTES, "lastVersionCheck", now - 20 * hour);
        setLong(GAME, "lastVersionCheck", now - 2 * hour);
        runUpdateService();
        assertEquals(now - 20 * hour, getLong(NOTES, "lastVersionCheck"));
        // The notes check, 20 hours old, turns a day old in 4 hours. The game's check turns a day
        // old only in 22, so the earlier one sets the alarm.
        assertTrue(Math.abs(shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime - (now + 4 * hour)) < 5000);

        // The store fails to answer: the app counts as checked, keeps its version, and the next
        // app follows in five minutes.
        setLong(NOTES, "lastVersionCheck", 0);
        // Without catalogue.txt the stub's file read throws UncheckedIOException, and the service
        // must survive that.
        new File(market, "catalogue.txt").delete();
        runUpdateService();
        assertTrue(getLong(NOTES, "lastVersionCheck") > 0);
        // Still 0, the value the row had before any version was found.
        assertEquals(0, getLong(NOTES, "latestVersionCode"));
        assertNull(updateNotification());
        now = System.currentTimeMillis();
        // now is read again after the run, so the five minutes count from the failed store access.
        assertTrue(Math.abs(shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime - (now + 5 * 60 * 1000)) < 5000);
    }
}
