/*
 * Robolectric tests exercise the service that receives monitor messages over its binder, turns
 * messages from a monitored app into worded log rows and host rows, and ignores callers it cannot
 * pin to one monitored app. setUp installs a monitored Notes app and an unmonitored Game, syncs
 * the database and keeps the service's binder. Each test first sets the fake running process with
 * runningProcess, then sends messages with send under a calling pid; the service is expected to
 * map that pid to a package. Results are read back in write order through the log and host URIs.
 */
package de.ixlelia.appguard.app.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;

import com.srt.appguard.ipc.binder.MonitorServiceStub;
import com.srt.appguard.monitor.log.Message;
import com.srt.appguard.monitor.log.Meta;

import de.ixlelia.appguard.app.pro.Device;
import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.provider.HostsContract;
import de.ixlelia.appguard.app.pro.provider.LogsContract;
import de.ixlelia.appguard.app.pro.security.AppUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    private static final String NOTES = "com.example.notes";
    private static final String GAME = "com.example.game";
    private static final int NOTES_PID = 4242;

    private final Context context = RuntimeEnvironment.getApplication();
    private IBinder binder;

    @Before
    public void setUp() throws Exception {
        Device.installApp(NOTES, "Notes", 3, "android.permission.INTERNET", "android.permission.CALL_PHONE");
        // Only Notes is set up as monitored; Game stays an ordinary install.
        Device.installMonitored(NOTES);
        Device.installApp(GAME, "Game", 1, "android.permission.INTERNET");
        new AppUpdater(context).updateDatabase();
        // The binder from onBind is used directly, with no real bind.
        binder = Robolectric.buildService(MonitorService.class).create().get().onBind(null);
    }

    private void runningProcess(int pid, String... packages) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole process list with this one process, so each call undoes the previous
        // setup.
        shadowOf(activityManager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(packages[0], pid, packages)));
    }

    /** Sends the message as the monitor library inside the app with that pid does. */
    private void send(int pid, Message message) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(MonitorServiceStub.DESCRIPTOR);
        // A 1 marks a non-null parcelable ahead of the message, as generated AIDL stubs read it.
        data.writeInt(1);
        message.writeToParcel(data, 0);
        // The pid the service sees as its caller.
        ShadowBinder.setCallingPid(pid);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        // Rethrows any exception the service wrote into the reply.
        reply.readException();
        data.recycle();
        reply.recycle();
    }

    private static Message message(Message.Type type, String permission, Meta... meta) {
        // A fixed timestamp lets the stored date column be compared exactly.
        return new Message(type, 1700000000000L, permission, meta);
    }

    /** The column's values in the order the rows were written. */
    private static List<String> written(Uri uri, String column) {
        // Orders by _id qualified with the URI's last path segment, which gives insertion order.
        return Device.column(uri, column, null, null, uri.getLastPathSegment() + "._id");
    }

    @Test
    public void messagesOfAMonitoredAppBecomeWordedLogRowsAndHosts() throws Exception {
        runningProcess(NOTES_PID, NOTES);
        Meta uri = new Meta(Meta.MetaType.URI, "https://api.example.com/v1/notes?sync=1");
        send(NOTES_PID, message(Message.Type.ALLOW, "android.permission.INTERNET", uri));
        // A repeated message adds a second log row but no second host row.
        send(NOTES_PID, message(Message.Type.ALLOW, "android.permission.INTERNET", uri));
        send(NOTES_PID, message(Message.Type.DENY, "android.permission.CALL_PHONE", new Meta(Meta.MetaType.PHONE_NUMBER, "+49 30 1234567")));

        // The host alone is logged, without scheme, path or query.
        String internet = context.getString(R.string.log_msg_internet_host_allow, "api.example.com");
        assertEquals(Arrays.asList(internet, internet, context.getString(R.string.log_msg_call_phone_number_deny, "+49 30 1234567")),
                written(LogsContract.getPackageLogsUri(NOTES), "message"));
        assertEquals(Arrays.asList("ALLOW", "ALLOW", "DENY"), written(LogsContract.getPackageLogsUri(NOTES), "type"));
        assertEquals(Arrays.asList("1700000000000", "1700000000000", "1700000000000"), written(LogsContract.getPackageLogsUri(NOTES), "date"));
        assertEquals(Arrays.asList("api.example.com"), written(HostsContract.getPackageHostsUri(NOTES), "host"));
    }

    @Test
    public void callersThatAreNotOneMonitoredAppWriteNothing() throws Exception {
        Message internet = message(Message.Type.ALLOW, "android.permission.INTERNET", new Meta(Meta.MetaType.URI, "http://tracker.example.net/"));

        // An app with its original signature is not monitored.
        runningProcess(777, GAME);
        send(777, internet);
        // A process shared by a monitored app and another cannot be told apart.
        runningProcess(NOTES_PID, NOTES, GAME);
        send(NOTES_PID, internet);
        // A pid of no running process.
        runningProcess(NOTES_PID, NOTES);
        // The pid belongs to no running process.
        send(NOTES_PID + 1, internet);

        // None of the three calls may leave log or host rows for either app.
        for (String pkg : new String[] { NOTES, GAME }) {
            assertEquals(Collections.emptyList(), written(LogsContract.getPackageLogsUri(pkg), "message"));
            assertEquals(Collections.emptyList(), written(HostsContract.getPackageHostsUri(pkg), "host"));
        }
    }

    @Test
    public void messageTextsFollowPermissionTypeAndMetaValues() throws Exception {
        runningProcess(NOTES_PID, NOTES);
        String phoneState = "android.permission.READ_PHONE_STATE";
        send(NOTES_PID, message(Message.Type.ALLOW, phoneState, new Meta(Meta.MetaType.METHOD, "TelephonyManager.DeviceId()")));
        send(NOTES_PID, message(Message.Type.DENY, phoneState, new Meta(Meta.MetaType.METHOD, "TelephonyManager.Line1Number()")));
        send(NOTES_PID, message(Message.Type.DENY, phoneState, new Meta(Meta.MetaType.METHOD, "TelephonyManager.SubscriberId()")));
        // CellLocation has no wording of its own, so the plain phone-state allow text is expected,
        // as for the message without meta that follows.
        send(NOTES_PID, message(Message.Type.ALLOW, phoneState, new Meta(Meta.MetaType.METHOD, "TelephonyManager.CellLocation()")));
        send(NOTES_PID, message(Message.Type.ALLOW, phoneState));
        // Without a number or host the plain texts apply; any type other than ALLOW words a denial.
        send(NOTES_PID, message(Message.Type.ALLOW, "android.permission.CALL_PHONE"));
        send(NOTES_PID, message(Message.Type.WARNING, "android.permission.INTERNET"));
        // Text of no covered permission is logged as sent.
        send(NOTES_PID, message(Message.Type.INFO, "Monitor started"));

        // One message per row, in the order sent.
        assertEquals(Arrays.asList(
                context.getString(R.string.log_msg_phone_state_deviceid_allow),
                context.getString(R.string.log_msg_phone_state_line1number_deny),
                context.getString(R.string.log_msg_phone_state_subscriberid_deny),
                context.getString(R.string.log_msg_phone_state_allow),
                context.getString(R.string.log_msg_phone_state_allow),
                context.getString(R.string.log_msg_call_phone_allow),
                context.getString(R.string.log_msg_internet_deny),
                "Monitor started"), written(LogsContract.getPackageLogsUri(NOTES), "message"));
        // An Internet message without a URI names no host.
        assertEquals(Collections.emptyList(), written(HostsContract.getPackageHostsUri(NOTES), "host"));
    }

    @Test
    public void extractHostTakesTheHostOfUrlsAndBareHosts() {
        MonitorService service = Robolectric.buildService(MonitorService.class).create().get();
        // Scheme, user info, port, path and query are all stripped.
        assertEquals("cdn.example.org", service.extractHost("https://user@cdn.example.org:8443/a/b?c=d"));
        // A bare host with a path still yields the host.
        assertEquals("cdn.example.org", service.extractHost("cdn.example.org/a/b"));
        assertEquals("cdn.example.org", service.extractHost("cdn.example.org:80"));
        // An unclosed IPv6 bracket yields null instead of a host.
        assertNull(service.extractHost("[::1"));
    }
}
