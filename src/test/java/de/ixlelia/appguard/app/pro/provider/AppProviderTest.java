/*
 * Robolectric tests drive the app's content provider only through a ContentResolver, covering
 * several behaviours: count and filtered URIs, refusal of unknown or unsupported URIs, removal of
 * an app's dependent rows when the app is deleted, change notifications for related tables, and
 * the database helper's upgrade and downgrade. Rows are inserted with plain ContentValues, and
 * Device.column reads one column back as a list of strings. Each test starts from the empty
 * provider it sets up for itself.
 */
package de.ixlelia.appguard.app.pro.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.ixlelia.appguard.app.pro.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * applicationName is the part after the last dot, so "com.example.risky" gets "risky"; the new
     * row id is parsed from the URI the insert returns.
     */
    private long insertApp(String packageName, double riskScore, int monitored, int trusted) {
        ContentValues values = new ContentValues();
        values.put("packageName", packageName);
        values.put("applicationName", packageName.substring(packageName.lastIndexOf('.') + 1));
        values.put("riskScore", riskScore);
        values.put("monitored", monitored);
        values.put("trusted", trusted);
        return ContentUris.parseId(resolver.insert(AppsContract.appsUri, values));
    }

    @Test
    public void countsAndRecommendsUnmonitoredUntrustedRiskyApps() {
        insertApp("com.example.risky", 5.0, 0, 0);
        insertApp("com.example.riskier", 7.5, 0, 0);
        insertApp("com.example.mild", 4.9, 0, 0);
        insertApp("com.example.watched", 8.0, 1, 0);
        insertApp("com.example.trusted", 8.0, 0, 1);

        // The _count column yields one row holding the total, here all five apps.
        assertEquals(List.of("5"), Device.column(AppsContract.appsUri, "_count"));
        // Only the watched app is monitored.
        assertEquals(List.of("1"), Device.column(AppsContract.monitoredUri, "_count"));
        // Recommended apps are unmonitored, untrusted and risky enough: 7.5 and 5.0 qualify while
        // 4.9 does not, so the cut lies above 4.9 and at or below 5.0; watched and trusted are
        // left out despite scoring 8.0.
        assertEquals(List.of("com.example.riskier", "com.example.risky"),
                Device.column(AppsContract.recommendedUri, "packageName", null, null, "riskScore DESC"));
    }

    @Test
    public void unknownUrisAreRefused() {
        // A path under the provider's base URI that it does not match.
        Uri unknown = Uri.withAppendedPath(ProviderUris.contentUri, "unknown");
        Uri recommended = AppsContract.recommendedUri;
        // Every one of these calls must throw IllegalArgumentException.
        Runnable[] calls = {
                () -> resolver.query(unknown, null, null, null, null),
                () -> resolver.insert(unknown, new ContentValues()),
                () -> resolver.update(unknown, new ContentValues(), null, null),
                () -> resolver.delete(unknown, null, null),
                () -> resolver.getType(unknown),
                // The recommended list is query-only, and public log URIs take no deletes.
                () -> resolver.insert(recommended, new ContentValues()),
                () -> resolver.update(recommended, new ContentValues(), null, null),
                () -> resolver.delete(LogsContract.getPublicPackageLogsUri("com.example.app"), null, null),
        };
        for (Runnable call : calls) {
            try {
                call.run();
                // fail throws AssertionError, which the catch below does not take, so an accepted
                // call fails the test; any other exception type also ends it.
                fail("A call was accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void deletingAnAppDeletesItsLogsHostsAndPolicySettings() {
        long appId = insertApp("com.example.notes", 1.0, 1, 0);
        // A second app with the same kinds of rows shows that the delete spares rows that are not
        // the deleted app's.
        insertApp("com.example.other", 1.0, 1, 0);
        ContentValues policy = new ContentValues();
        policy.put("policyName", "android.permission.INTERNET");
        policy.put("protectionLevel", 0);
        policy.put("type", "PERMISSION");
        // One policy row is shared by both apps' settings.
        long policyId = ContentUris.parseId(resolver.insert(PoliciesContract.policiesUri, policy));
        for (String pkg : new String[] { "com.example.notes", "com.example.other" }) {
            ContentValues setting = new ContentValues();
            // The setting needs the app's row id, read back through its package URI.
            setting.put("appId", Device.column(AppsContract.getPackageUri(pkg), "_id").get(0));
            setting.put("policyId", policyId);
            resolver.insert(PolicySettingsContract.CONTENT_URI, setting);
            ContentValues log = new ContentValues();
            log.put("type", "ALLOW");
            log.put("date", 1L);
            // The message is the package name so surviving log rows reveal their owner.
            log.put("message", pkg);
            resolver.insert(LogsContract.getPackageLogsUri(pkg), log);
            ContentValues host = new ContentValues();
            host.put("host", pkg + ".example.net");
            resolver.insert(HostsContract.getPackageHostsUri(pkg), host);
        }

        // Deleting through the id URI removes exactly the one app row.
        assertEquals(1, resolver.delete(AppsContract.getAppUri(appId), null, null));

        assertEquals(List.of("com.example.other"), Device.column(LogsContract.logsUri, "message"));
        assertEquals(List.of("com.example.other.example.net"), Device.column(HostsContract.hostsUri, "host"));
        // The settings URI exposes a packageName column, which shows that only the other app's
        // setting survives.
        assertEquals(List.of("com.example.other"), Device.column(PolicySettingsContract.CONTENT_URI, "packageName"));
    }

    @Test
    public void insertsNotifyTheirTablesAndPublicLogsCanBeRead() {
        long appId = insertApp("com.example.notes", 1.0, 1, 0);
        ContentValues policy = new ContentValues();
        policy.put("policyName", "android.permission.INTERNET");
        policy.put("protectionLevel", 0);
        policy.put("type", "PERMISSION");
        long policyId = ContentUris.parseId(resolver.insert(PoliciesContract.policiesUri, policy));
        List<Uri> changes = new ArrayList<Uri>();
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        };
        for (Uri table : new Uri[] { AppsContract.appsUri, PoliciesContract.policiesUri, LogsContract.logsUri }) {
            // notifyForDescendants is false, so only changes notified on exactly these table URIs
            // are recorded.
            resolver.registerContentObserver(table, false, observer);
        }

        ContentValues setting = new ContentValues();
        setting.put("appId", appId);
        setting.put("policyId", policyId);
        resolver.insert(PolicySettingsContract.CONTENT_URI, setting);
        // A policy-setting insert must also notify the apps and policies tables, not only its own
        // URI.
        assertTrue(changes.containsAll(List.of(AppsContract.appsUri, PoliciesContract.policiesUri)));

        changes.clear();
        ContentValues log = new ContentValues();
        log.put("type", "ALLOW");
        log.put("date", 1L);
        // The insert goes through the public per-package log URI, yet the notification must reach
        // the whole logs table.
        resolver.insert(LogsContract.getPublicPackageLogsUri("com.example.notes"), log);
        assertTrue(changes.contains(LogsContract.logsUri));
        assertEquals(List.of("ALLOW"), Device.column(LogsContract.getPublicPackageLogsUri("com.example.notes"), "type"));
    }

    @Test
    public void upgradeFrom28AddsTheStoreIdAndADowngradeStartsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        // Recreates an apps table at version 28 by hand, without a playStoreId column, holding one
        // row.
        SQLiteDatabase old = context.openOrCreateDatabase("app.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT,packageName TEXT NOT NULL,applicationName TEXT NOT NULL,versionName TEXT,versionCode INTEGER NOT NULL DEFAULT 0,monitored INTEGER NOT NULL DEFAULT 0,trusted INTEGER NOT NULL DEFAULT 0,lastUpdated INTEGER NOT NULL DEFAULT 0,riskScore REAL NOT NULL DEFAULT -1,latestVersionCode INTEGER NOT NULL DEFAULT 0,lastVersionCheck INTEGER NOT NULL DEFAULT 0,lastNotifiedVersionCode INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("INSERT INTO apps (packageName, applicationName) VALUES ('com.example.notes', 'Notes')");
        old.setVersion(28);
        old.close();

        // The upgraded connection itself reads and writes the new column.
        SQLiteDatabase db = new AppDatabaseHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("playStoreId", "notes");
        // The update fails unless the upgrade added playStoreId, and it must change the single
        // carried-over row.
        assertEquals(1, db.update("apps", values, null, null));
        // Marking the file newer than the helper makes the next open a downgrade.
        db.setVersion(30);
        db.close();

        db = new AppDatabaseHelper(context).getWritableDatabase();
        // The helper resets the database to its own version 29, and the apps table starts empty
        // instead of keeping old rows.
        assertEquals(29, db.getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "apps"));
        db.close();
    }
}
