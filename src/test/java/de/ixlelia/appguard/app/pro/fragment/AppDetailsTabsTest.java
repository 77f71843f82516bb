/*
 * Drives the details screen of a monitored Notes app across its two pager tabs: the policy list on
 * tab 0 and the log on tab 1, along with the host dialog opened from the INTERNET policy and the
 * clear-log confirmation. Each test seeds the provider, routes change notifications with
 * Device.deliverAppChangesTo, opens the screen, and then reads rows back by asking the list's
 * adapter for freshly built views. Stored data is asserted right after each click. What a list
 * shows is checked only inside Device.waitFor, since the shown rows follow the data later.
 */
package de.ixlelia.appguard.app.pro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ixlelia.appguard.app.pro.Device;
import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.activity.AppDetailsActivity;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.provider.HostsContract;
import de.ixlelia.appguard.app.pro.provider.LogsContract;
import de.ixlelia.appguard.app.pro.provider.PolicySettingsContract;
import de.ixlelia.appguard.app.pro.security.AppUpdater;
import de.ixlelia.appguard.app.pro.service.JobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsTabsTest {
    private static final String NOTES = "com.example.notes";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Before
    public void setUp() throws Exception {
        Device.installApp(NOTES, "Notes", 3, "android.permission.INTERNET", "android.permission.READ_CONTACTS",
                "android.permission.VIBRATE");
        // INTERNET in its platform group, which places its policy between the contacts and the app's own.
        PermissionInfo internet = context.getPackageManager().getPermissionInfo("android.permission.INTERNET", 0);
        internet.group = "android.permission-group.NETWORK";
        // The edited info is registered again with the shadow package manager, so the group change
        // is not left to the returned object alone.
        shadowOf(context.getPackageManager()).addPermissionInfo(internet);
        // The database is built only after the group change, so that the updater can see
        // INTERNET's new group.
        new AppUpdater(context).updateDatabase();
        ContentValues monitored = new ContentValues();
        monitored.put("monitored", 1);
        // Flags the Notes row as monitored straight in the provider, without running a monitoring
        // job.
        resolver.update(AppsContract.getPackageUri(NOTES), monitored, null, null);
        Device.startJobService(JobService.class);
    }

    /** Switches the details screen to its log tab. */
    private static AppDetailsActivity openLogTab(AppDetailsActivity activity) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Returning the activity lets the call wrap Device.openDetails(...).get() in one
        // expression.
        return activity;
    }

    private static Fragment tab(AppDetailsActivity activity, int position) {
        // Finds a pager page by the tag FragmentPagerAdapter gives it, android:switcher:<pager
        // id>:<position>; here position 0 is the policy tab and 1 the log tab.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    private static ListView list(Fragment fragment) {
        // The tabs and the host dialog all keep their list under android.R.id.list, so one lookup
        // serves each of them.
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** The list's rows as its adapter makes them. */
    private static List<View> rowViews(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build and bind a new row, so the result follows
            // the adapter's current data even for rows not laid out on screen.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** Policy rows as their titles, checked ones marked with [x]. */
    private static List<String> policies(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (View row : rowViews(list)) {
            CheckBox box = (CheckBox) row.findViewById(R.id.checkbox_policy);
            // Rows without the policy checkbox are skipped, so only policy rows are counted; a
            // checked INTERNET row reads "[x] android.permission.INTERNET".
            if (box != null) {
                rows.add((box.isChecked() ? "[x] " : "[ ] ") + box.getText());
            }
        }
        return rows;
    }

    private static View policyRow(ListView list, String title) {
        for (View row : rowViews(list)) {
            CheckBox box = (CheckBox) row.findViewById(R.id.checkbox_policy);
            if (box != null && box.getText().toString().equals(title)) {
                return row;
            }
        }
        // The message lists the current policy titles, which shows what the list held when the
        // lookup missed.
        throw new AssertionError("No policy " + title + " in " + policies(list));
    }

    private float riskScore() {
        // Device.column returns values as strings, so the first riskScore value of the Notes row
        // is parsed.
        return Float.parseFloat(Device.column(AppsContract.getPackageUri(NOTES), "riskScore").get(0));
    }

    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void policyToggleIsStoredAndRescoredAndTheMenuSwitchesToAllPolicies() throws Exception {
        // Changes to Notes' policy settings are routed before the screen opens, so the policy list
        // can reflect the toggle below.
        Device.deliverAppChangesTo(PolicySettingsContract.uriForPackage(NOTES));
        AppDetailsActivity activity = Device.openDetails(NOTES).get();
        ListView policies = list(tab(activity, 0));
        // Only the three changeable policies are listed by default; VIBRATE, whose box is later
        // shown disabled, appears only after show_all_policies.
        List<String> mutable = List.of("[x] read your contacts", "[x] android.permission.INTERNET", "[x] Access media storage");
        Device.waitFor(() -> policies(policies).equals(mutable));
        CheckBox contacts = (CheckBox) policyRow(policies, "read your contacts").findViewById(R.id.checkbox_policy);
        assertTrue(contacts.isEnabled());
        // Enabled policies INTERNET 1, READ_CONTACTS 2, VIBRATE 0.5 of 9 points: 3.9
        assertEquals(3.89f, riskScore(), 0.01f);

        contacts.performClick();
        // The stored flag is read without waiting, so the write has finished by the time
        // performClick returns.
        assertEquals(List.of("0"), Device.column(PolicySettingsContract.uriForPackage(NOTES), "enabled", "policyName=?",
                new String[] { "android.permission.READ_CONTACTS" }, null));
        // With READ_CONTACTS off, INTERNET 1 and VIBRATE 0.5 remain: 1.5 / 9 × 10 ≈ 1.67, where
        // 3.5 / 9 × 10 gave 3.89; the rescoring is also done when the click returns.
        assertEquals(1.67f, riskScore(), 0.01f);
        // The checkbox row redraws later than the stored flag, hence the wait.
        Device.waitFor(() -> policies(policies).contains("[ ] read your contacts"));

        shadowOf(activity).clickMenuItem(R.id.show_all_policies);
        // show_all_policies adds the immutable VIBRATE row, so 3 + 1 = 4; hide_immutable_policies
        // takes it out again, back to 3.
        Device.waitFor(() -> policies(policies).size() == 4);
        assertFalse(policyRow(policies, "android.permission.VIBRATE").findViewById(R.id.checkbox_policy).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.hide_immutable_policies);
        Device.waitFor(() -> policies(policies).size() == 3);
    }

    /**
     * Scans the adapter's cursor rows for a matching host column and returns -1 when none matches;
     * callers look the index up again each time, since rows may move as their data change.
     */
    private int position(ListView list, String host) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            if (host.equals(row.getString(row.getColumnIndex("host")))) {
                return i;
            }
        }
        return -1;
    }

    private String listedState(ListView list, String host) {
        Cursor row = (Cursor) list.getAdapter().getItem(position(list, host));
        // Gives the state the list shows, which can lag behind the stored one.
        return row.getString(row.getColumnIndex("state"));
    }

    @Test
    public void hostDialogTapCyclesTheStateAndLongPressDeletes() throws Exception {
        Uri hosts = HostsContract.getPackageHostsUri(NOTES);
        for (String host : new String[] { "example.com", "ads.example.net" }) {
            ContentValues values = new ContentValues();
            values.put("host", host);
            // Both hosts are stored through the package-keyed URI with only their name and no
            // state.
            resolver.insert(hosts, values);
        }
        long appId = Long.parseLong(Device.column(AppsContract.getPackageUri(NOTES), "_id").get(0));
        // The app's _id, read as text and parsed, keys the hosts URI whose changes are delivered;
        // this URI differs from the package-keyed one used for the inserts.
        Device.deliverAppChangesTo(HostsContract.getAppHostsUri(appId));

        AppDetailsActivity activity = Device.openDetails(NOTES).get();
        ListView policies = list(tab(activity, 0));
        // The && keeps policyRow from being called, and from throwing, before the INTERNET row is
        // listed; the configure button must also be visible before it is clicked.
        Device.waitFor(() -> policies(policies).contains("[x] android.permission.INTERNET")
                && policyRow(policies, "android.permission.INTERNET").findViewById(R.id.btn_configure_policy).getVisibility() == View.VISIBLE);
        policyRow(policies, "android.permission.INTERNET").findViewById(R.id.btn_configure_policy).performClick();
        Device.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("configurePolicy") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("configurePolicy");
        // The dialog's view and its two host rows appear later than the fragment itself, so both
        // are awaited.
        Device.waitFor(() -> dialog.getView() != null && list(dialog).getAdapter().getCount() == 2);
        ListView list = list(dialog);

        // Each tap on example.com is expected to store the next state in this order, so the third
        // tap gives DEFAULT.
        String[] cycle = { "ALLOWED", "DENIED", "DEFAULT" };
        for (String state : cycle) {
            int position = position(list, "example.com");
            // performItemClick calls the list's item click listener with the row view, position
            // and id, as a tap would.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
            assertEquals(List.of(state), Device.column(hosts, "state", "host=?", new String[] { "example.com" }, null));
            Device.waitFor(() -> state.equals(listedState(list, "example.com")));
        }

        int position = position(list, "ads.example.net");
        // The long-click listener is called directly, with the same arguments a long press would
        // pass.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        // ads.example.net is gone from the store at once, while the dialog shows one row only
        // after the wait.
        assertEquals(List.of("example.com"), Device.column(hosts, "host"));
        Device.waitFor(() -> list.getAdapter().getCount() == 1);
    }

    private static List<String> messages(ListView list) {
        List<String> messages = new ArrayList<String>();
        for (View row : rowViews(list)) {
            // Unlike policies, this assumes every row has a message view.
            messages.add(((TextView) row.findViewById(R.id.message)).getText().toString());
        }
        return messages;
    }

    /**
     * Opens the clear-log confirmation, presses the given button and then waits until the
     * CLEAR_LOG dialog has left, so that a second call finds a new dialog instead of the dismissed
     * one.
     */
    private void clearLog(AppDetailsActivity activity, int button) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.clear_log);
        Device.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CLEAR_LOG") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CLEAR_LOG");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        Device.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CLEAR_LOG") == null);
    }

    @Test
    public void logTabFiltersByLevelAndClearsAfterConfirmation() throws Exception {
        Uri logs = LogsContract.getPackageLogsUri(NOTES);
        String[][] entries = { { "ALLOW", "Access to the Internet allowed" }, { "DENY", "Reading contacts denied" },
                { "INFO", "Monitor started" } };
        for (int i = 0; i < entries.length; i++) {
            ContentValues values = new ContentValues();
            values.put("type", entries[i][0]);
            values.put("message", entries[i][1]);
            // Dates of 1000, 2000 and 3000 follow the array order, which is the order the expected
            // message lists use.
            values.put("date", 1000L * (i + 1));
            resolver.insert(logs, values);
        }
        Device.deliverAppChangesTo(logs);

        AppDetailsActivity activity = openLogTab(Device.openDetails(NOTES).get());
        ListView log = list(tab(activity, 1));
        // At the starting level the INFO entry is not shown, so only the ALLOW and DENY messages
        // appear.
        Device.waitFor(() -> messages(log).equals(List.of("Access to the Internet allowed", "Reading contacts denied")));

        shadowOf(activity).clickMenuItem(R.id.log_level_info);
        // After switching to the info level, the INFO message joins as the last row.
        Device.waitFor(() -> messages(log).equals(List.of("Access to the Internet allowed", "Reading contacts denied", "Monitor started")));

        clearLog(activity, DialogInterface.BUTTON_NEGATIVE);
        // Cancelling leaves all three entries stored; confirming below deletes every one of them.
        assertEquals(3, Device.column(logs, "message").size());
        clearLog(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Device.column(logs, "message").size());
        Device.waitFor(() -> log.getAdapter().getCount() == 0);
    }

    @Test
    public void clearLogDialogOutlivesARecreatedScreen() throws Exception {
        ContentValues values = new ContentValues();
        values.put("type", "ALLOW");
        values.put("message", "Access to the Internet allowed");
        values.put("date", 1000L);
        resolver.insert(LogsContract.getPackageLogsUri(NOTES), values);
        ActivityController<AppDetailsActivity> controller = Device.openDetails(NOTES);
        shadowOf(openLogTab(controller.get())).clickMenuItem(R.id.clear_log);
        Device.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("CLEAR_LOG") != null);

        // A rotation while the dialog is up: the system restores the dialog in the new activity.
        controller.recreate();
        // After recreate, controller.get() returns the new activity, so the restored dialog is
        // looked up and pressed there.
        Device.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("CLEAR_LOG") != null);
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("CLEAR_LOG");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion is awaited in the provider, not asserted at once.
        Device.waitFor(() -> Device.column(LogsContract.getPackageLogsUri(NOTES), "message").isEmpty());
    }
}
