/*
 * A Robolectric test checks that a database sync keeps the apps table in line with the installed
 * packages. Play services and a FLAG_SYSTEM package are left out, while ordinary apps are added. A
 * later sync after an update and a removal changes the stored version and drops the removed app's
 * row.
 */
package de.ixlelia.appguard.app.pro.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import de.ixlelia.appguard.app.pro.Device;
import de.ixlelia.appguard.app.pro.provider.AppsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The app rows as "package versionCode", by package name. */
    private List<String> appRows() {
        // Sorting by package name keeps the list order fixed for the assertions.
        Cursor cursor = context.getContentResolver().query(AppsContract.appsUri, new String[] { "packageName", "versionCode" },
                null, null, "packageName");
        List<String> rows = new ArrayList<String>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + " " + cursor.getInt(1));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void syncKeepsOnlyInstalledUserAppsAndFollowsUpdatesAndRemovals() throws Exception {
        Device.installApp("com.example.notes", "Notes", 1, "android.permission.INTERNET");
        Device.installApp("com.example.chat", "Chat", 1, "android.permission.READ_SMS");
        Device.installApp("com.google.android.gms", "Play services", 1);
        PackageInfo system = new PackageInfo();
        system.packageName = "com.android.settings";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        // Installed with FLAG_SYSTEM so the sync must skip it.
        shadowOf(context.getPackageManager()).installPackage(system);

        new AppUpdater(context).updateDatabase();
        // Only the two ordinary apps are stored; Play services, although installed like them, is
        // excluded too.
        assertEquals(List.of("com.example.chat 1", "com.example.notes 1"), appRows());

        Device.installApp("com.example.notes", "Notes", 2, "android.permission.INTERNET");
        shadowOf(context.getPackageManager()).removePackage("com.example.chat");
        // The second sync raises Notes to version 2 and removes the row of the uninstalled Chat.
        new AppUpdater(context).updateDatabase();
        assertEquals(List.of("com.example.notes 2"), appRows());
    }
}
