/*
 * Checks that AppListActivity shows the right apps for each value of the appFilter extra, and that
 * tapping a row opens AppDetailsActivity with two tabs. Four apps are installed and synced into
 * the apps provider, then two columns are set per app through the provider so the filters differ:
 * 0 lists all apps, 1 the monitored ones, 2 the unmonitored ones and 3 those with a newer version
 * known. Each list is read by inflating its rows and comparing their names in order.
 */
package de.ixlelia.appguard.app.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ixlelia.appguard.app.pro.Device;
import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.security.AppUpdater;
import de.ixlelia.appguard.app.pro.service.JobService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    /**
     * Uses update rather than insert, so the package's row must already exist, which is why the
     * test syncs with updateDatabase first.
     */
    private static void set(String packageName, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        RuntimeEnvironment.getApplication().getContentResolver().update(AppsContract.getPackageUri(packageName), values, null, null);
    }

    private static List<String> appNames(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the convertView makes the adapter build a fresh row for every
            // position.
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    private static AppListActivity openList(int filter, List<String> expected) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListActivity.class).putExtra("appFilter", filter);
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        // The list fills in later, so the check is repeated through waitFor until the list view
        // exists and its names match in order.
        Device.waitFor(() -> activity.findViewById(android.R.id.list) != null
                && appNames((ListView) activity.findViewById(android.R.id.list)).equals(expected));
        return activity;
    }

    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void filtersShowTheirAppsAndARowOpensTheDetailsTabs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Device.installApp("com.example.notes", "Notes", 4, "android.permission.INTERNET");
        Device.installApp("com.example.chat", "Chat", 7, "android.permission.READ_SMS");
        Device.installApp("com.example.maps", "Maps", 2, "android.permission.ACCESS_FINE_LOCATION");
        Device.installApp("com.example.torch", "Torch", 1);
        new AppUpdater(context).updateDatabase();
        set("com.example.notes", "monitored", 1);
        set("com.example.chat", "monitored", 1);
        set("com.example.chat", "latestVersionCode", 7);
        set("com.example.maps", "latestVersionCode", 3);
        Device.startJobService(JobService.class);

        // All four apps come in name order, not in the order they were installed.
        openList(0, Arrays.asList("Chat", "Maps", "Notes", "Torch"));
        openList(1, Arrays.asList("Chat", "Notes"));
        openList(2, Arrays.asList("Maps", "Torch"));
        // Maps is listed since its known latest version 3 is above the installed 2; Chat's latest
        // 7 equals its installed 7, so it is not.
        AppListActivity updates = openList(3, Arrays.asList("Maps"));

        ListView list = (ListView) updates.findViewById(android.R.id.list);
        // Clicking row 0 with the adapter's own view and id mirrors a real tap, which must start
        // the details screen for that row's package.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent details = shadowOf(updates).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.maps", details.getStringExtra("packageName"));

        AppDetailsActivity detailsActivity = Robolectric.buildActivity(AppDetailsActivity.class, details).setup().get();
        PagerAdapter tabs = ((ViewPager) detailsActivity.findViewById(R.id.view_pager)).getAdapter();
        assertEquals(2, tabs.getCount());
        assertEquals(context.getString(R.string.tab_policies), tabs.getPageTitle(0));
        assertEquals(context.getString(R.string.tab_log), tabs.getPageTitle(1));
    }
}
