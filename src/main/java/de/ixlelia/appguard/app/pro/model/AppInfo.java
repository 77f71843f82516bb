/*
 * Holds one app's row as read from a cursor: package name, labels, version data, monitoring flags,
 * permission counts, risk score and the latest known version code. fromCursor reads the package
 * name first, builds the object and then fills every other field through loadFromCursor. The icon
 * is fetched lazily from the PackageManager and kept for later calls. updateMonitored is a static
 * helper that hands the change to AppUpdater and only prints missing-resource or I/O errors.
 */
package de.ixlelia.appguard.app.pro.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import de.ixlelia.appguard.app.pro.security.AppUpdater;

import java.io.IOException;

public class AppInfo {
    private long rowId;
    private String packageName;
    private String applicationName;
    private Drawable icon;
    private String versionName;
    private long versionCode;
    private boolean monitored;
    private boolean trusted;
    private long lastUpdated;
    private int dangerous;
    private int normal;
    private float riskScore;
    private long latestVersionCode;

    /**
     * Each comment gives that column's index in the array; loadFromCursor looks columns up by
     * name, so it does not depend on this order.
     */
    public static String[] getColumnNames() {
        return new String[] {
                "_id", // 0
                "packageName", // 1
                "applicationName", // 2
                "versionName", // 3
                "versionCode", // 4
                "monitored", // 5
                "trusted", // 6
                "lastUpdated", // 7
                "dangerous", // 8
                "normal", // 9
                "riskScore", // 10
                "latestVersionCode" // 11
        };
    }

    /**
     * The cursor must already be on a row; getColumnIndexOrThrow throws IllegalArgumentException
     * if any of the named columns is missing.
     */
    public static AppInfo fromCursor(Cursor cursor) {
        String packageName = cursor.getString(cursor.getColumnIndexOrThrow("packageName"));
        AppInfo appInfo = new AppInfo(packageName);
        appInfo.loadFromCursor(cursor);
        return appInfo;
    }

    /**
     * Errors are printed and not rethrown, so the caller gets no sign that the update failed.
     */
    public static void updateMonitored(Context context, String packageName, boolean monitored) {
        try {
            new AppUpdater(context).updateMonitored(packageName, monitored);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    /**
     * If the package is not installed the icon stays null, and the lookup is tried again on each
     * later call.
     */
    public Drawable getIcon(PackageManager packageManager) {
        if (icon == null) { // cache icons
            try {
                icon = packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return icon;
    }

   public String getVersionName() {
        return versionName;
    }

    public boolean isMonitored() {
        return monitored;
    }

    public int getDangerous() {
        return dangerous;
    }

    public int getNormal() {
        return normal;
    }

    public float getRiskScore() {
        return riskScore;
    }

    public long getLatestVersionCode() {
        return latestVersionCode;
    }

    public boolean isUpdateAvailable() {
        // For example, versionCode 12 with latestVersionCode 15 gives true, while an equal or
        // lower latest value gives false.
        return versionCode < latestVersionCode;
    }

    protected void loadFromCursor(Cursor cursor) {
        // A null cursor leaves every field at its default: null strings, zero numbers and false
        // flags.
        if (cursor != null) {
            rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            applicationName = cursor.getString(cursor.getColumnIndexOrThrow("applicationName"));
            versionName = cursor.getString(cursor.getColumnIndexOrThrow("versionName"));
            versionCode = cursor.getLong(cursor.getColumnIndexOrThrow("versionCode"));
            // Flags are stored as integers, and any non-zero value counts as true.
            monitored = cursor.getInt(cursor.getColumnIndexOrThrow("monitored")) != 0;
            trusted = cursor.getInt(cursor.getColumnIndexOrThrow("trusted")) != 0;
            lastUpdated = cursor.getLong(cursor.getColumnIndexOrThrow("lastUpdated"));
            dangerous = cursor.getInt(cursor.getColumnIndexOrThrow("dangerous"));
            normal = cursor.getInt(cursor.getColumnIndexOrThrow("normal"));
            riskScore = cursor.getFloat(cursor.getColumnIndexOrThrow("riskScore"));
            latestVersionCode = cursor.getLong(cursor.getColumnIndexOrThrow("latestVersionCode"));
        }
    }
}
