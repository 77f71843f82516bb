/*
 * Tests the dashboard's summary and its menu. The first test installs four apps and lets their
 * changes reach the recommended and monitored lists. It then checks the sectioned app list, the
 * monitored count and the mean risk score as the provider changes: one app becomes monitored, then
 * all apps are deleted. The second test clicks each menu item in turn, then picks an account in
 * the settings screen and checks that UpdateService starts only after a delay.
 */
package de.ixlelia.appguard.app.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ixlelia.appguard.app.pro.Device;
import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.service.UpdateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The texts of the list's rows: section titles and app names. */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.app_name);
            // App rows carry an app_name view and section headers a title view, so each row yields
            // whichever it has.
            rows.add((name != null ? name : (TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return rows;
    }

    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void dashboardSummarisesTheSyncedApps() throws Exception {
        // Scores from the permissions: 1.1, 5.0, 3.9 and 0.0, so the mean is 2.5.
        Device.installApp("com.example.notes", "Notes", 1, "android.permission.INTERNET");
        Device.installApp("com.example.chat", "Chat", 1, "android.permission.READ_SMS", "android.permission.SEND_SMS",
                "android.permission.ACCESS_FINE_LOCATION");
        Device.installApp("com.example.maps", "Maps", 1, "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_CONTACTS");
        Device.installApp("com.example.torch", "Torch", 1);
        Device.deliverAppChangesTo(AppsContract.recommendedUri, AppsContract.monitoredUri);

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TextView monitored = (TextView) activity.findViewById(R.id.monitored_apps);
        TextView score = (TextView) activity.findViewById(R.id.overall_risk_score);
        ListView apps = (ListView) activity.findViewById(R.id.apps);
        // Chat alone is expected under Recommended; Recently installed is expected newest first
        // and three rows long, so Notes, installed first, is left out.
        List<String> expected = Arrays.asList("Recommended to monitor", "Chat", "Recently installed", "Torch", "Maps", "Chat");
        Device.waitFor(() -> rows(apps).equals(expected));
        assertEquals("0 of 4 apps monitored", monitored.getText().toString());
        assertEquals("2.5", score.getText().toString());
        // Position 3 is Torch, the first app row under Recently installed; its view type is kept
        // for the check after the change.
        int recentlyInstalledType = apps.getAdapter().getItemViewType(3);

        ContentValues values = new ContentValues();
        values.put("monitored", 1);
        context.getContentResolver().update(AppsContract.getPackageUri("com.example.chat"), values, null, null);
        // Once Chat is monitored it leaves both sections: the Recommended header goes with it, and
        // Notes moves up into the third recent place.
        Device.waitFor(() -> rows(apps).equals(Arrays.asList("Recently installed", "Torch", "Maps", "Notes")));
        assertEquals("1 of 4 apps monitored", monitored.getText().toString());
        // The emptied section keeps its view types, so a recycled row goes back to its own adapter.
        assertEquals(recentlyInstalledType, apps.getAdapter().getItemViewType(1));

        // Manage apps must open the app list with filter 0, the list of all apps.
        activity.findViewById(R.id.btn_manage_apps).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(0, manage.getIntExtra("appFilter", -1));

        // Without apps the mean score is 0.
        context.getContentResolver().delete(AppsContract.appsUri, null, null);
        // The score is redrawn after the delete, so the text is polled until it reads 0.0.
        Device.waitFor(() -> "0.0".equals(score.getText().toString()));
    }

    @Test
    public void menuOpensHelpLicenseAndSettingsWhereAnAccountChoiceStartsTheUpdate() throws Exception {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        int[] items = { R.id.menu_help, R.id.menu_license, R.id.menu_settings };
        Class<?>[] screens = { HelpActivity.class, LicenseActivity.class, SettingsPreHoneycombActivity.class };
        // items and screens are paired by index: each menu item must start the activity at the
        // same position.
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // The account is added before the settings screen is built, so the preference's entries
        // include it after the fixed No account entry.
        shadowOf(AccountManager.get(context)).addAccount(new Account("user@example.com", "com.google"));
        SettingsPreHoneycombActivity settings = Robolectric.buildActivity(SettingsPreHoneycombActivity.class).setup().get();
        ListPreference account = (ListPreference) settings.findPreference("google_update_account");
        assertEquals(Arrays.asList("No account", "user@example.com"), Arrays.asList(account.getEntries()));
        // The listener is called by hand and the value is stored only if it accepts, as a
        // preference does on a real choice.
        if (account.getOnPreferenceChangeListener().onPreferenceChange(account, "user@example.com")) {
            account.setValue("user@example.com");
        }
        // After 1900 ms no service has started, and 100 ms more brings UpdateService, so the
        // update starts between 1.9 and 2 seconds after the choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(UpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
