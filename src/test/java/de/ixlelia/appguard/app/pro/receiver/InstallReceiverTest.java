/*
 * A Robolectric test covers the install receiver on two paths: a first install and a reinstall
 * over an existing package. It installs a fake package, hands a package-added broadcast straight
 * to the receiver, then polls the provider and the notification manager until the expected state
 * appears. A first install must create the app row and post a notification that opens the app's
 * details. A replacing install must only update the row and its policy links.
 */
package de.ixlelia.appguard.app.pro.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import de.ixlelia.appguard.app.pro.Device;
import de.ixlelia.appguard.app.pro.activity.AppDetailsActivity;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.provider.PolicySettingsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    private static final String NOTES = "com.example.notes";

    private final Context context = RuntimeEnvironment.getApplication();

    private void broadcast(String packageName, boolean replacing) {
        // The package name travels in a package: data URI, and EXTRA_REPLACING is set only to
        // mimic an update over an existing install.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        if (replacing) {
            intent.putExtra(Intent.EXTRA_REPLACING, true);
        }
        new InstallReceiver().onReceive(context, intent);
    }

    /** The app's row as "name versionCode", or null without a row. */
    private String row(String packageName) {
        Cursor cursor = context.getContentResolver().query(AppsContract.getPackageUri(packageName),
                new String[] { "applicationName", "versionCode" }, null, null, null);
        String row = cursor.moveToFirst() ? cursor.getString(0) + " " + cursor.getInt(1) : null;
        cursor.close();
        return row;
    }

    private Notification installNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver's notification is looked up by tag INSTALL_NOTIFICATION and id 0.
        return shadowOf(manager).getNotification("INSTALL_NOTIFICATION", 0);
    }

    @Test
    public void newAppIsAddedAndAnnouncedAReplacedOneOnlyUpdated() throws Exception {
        Device.installApp(NOTES, "Notes", 1, "android.permission.READ_CONTACTS");
        broadcast(NOTES, false);
        // Polls rather than asserting at once, since the row and notification are not assumed to
        // exist when onReceive returns.
        Device.waitFor(() -> installNotification() != null);
        assertEquals("Notes 1", row(NOTES));
        // The notification's content intent must open AppDetailsActivity for this package.
        Intent details = shadowOf(installNotification().contentIntent).getSavedIntent();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(NOTES, details.getStringExtra("packageName"));

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Version 2 adds READ_CALENDAR to the permissions.
        Device.installApp(NOTES, "Notes", 2, "android.permission.READ_CONTACTS", "android.permission.READ_CALENDAR");
        broadcast(NOTES, true);
        // The policy links are the updater's last step.
        Device.waitFor(() -> "Notes 2".equals(row(NOTES)) && Device.column(PolicySettingsContract.uriForPackage(NOTES), "policyName").size() == 3);
        // A replacing install posts no install notification.
        assertNull(installNotification());
    }
}
