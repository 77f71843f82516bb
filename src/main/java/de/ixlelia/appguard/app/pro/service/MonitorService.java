/*
 * Receives permission-use messages that monitored apps report over IPC, turns them into readable
 * log entries and stores them per package through content providers. MonitorServiceBinder is
 * created in the constructor and returned from onBind; it forwards each message with the caller's
 * process id to logMessage. logMessage resolves the pid to a single package with a trusted
 * signature via getCallingPackage. It then inserts a row with type, date and text from
 * getMessageText into that package's log URI. For INTERNET messages it also passes the URI meta
 * value to recordHost, which stores each distinct host once per package.
 */
package de.ixlelia.appguard.app.pro.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.srt.appguard.monitor.log.Message;
import com.srt.appguard.monitor.log.Meta;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.provider.HostsContract;
import de.ixlelia.appguard.app.pro.provider.LogsContract;
import de.ixlelia.appguard.app.pro.security.CertificateManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MonitorService extends Service
{

    /**
     * Created once in the constructor, so every onBind call hands out the same binder instance.
     */
    private final com.srt.appguard.ipc.binder.MonitorServiceStub binder;
    /**
     * Both managers are filled in onCreate and read by getCallingPackage, so they must be set
     * before the binder's first logMessage call is handled.
     */
    private PackageManager packageManager;
    private ActivityManager activityManager;


    public MonitorService()
    {
        binder = new MonitorServiceBinder(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        packageManager = getPackageManager();
        activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    }


    @Override
    public IBinder onBind(final Intent intent)
    {
        return binder;
    }


    /**
     * Called by MonitorServiceBinder with the Binder-reported pid. A caller that does not resolve
     * to an accepted package is logged with a warning and nothing is written. Otherwise one log
     * row is inserted, plus at most one host row for INTERNET messages.
     */
    protected void logMessage(final Message message, final int pid)
    {

        // Check calling package.
        final String packageName = getCallingPackage(pid, false);
        // Passing false to getCallingPackage accepts any package with a trusted signature, not
        // just this app. Null stands for an unknown pid, a process holding several packages, or a
        // missing or untrusted signature.
        if (packageName == null) {
            Log.w("MonitorService", "Invalid caller " + pid);
            return;
        }

        final ContentResolver contentResolver = getContentResolver();

        final Message.Type messageType = message.getType();

        // Log entry for the calling package.
        final ContentValues contentLog = new ContentValues();
        // The type's toString() text is stored next to the formatted text, so the outcome is kept
        // even for unknown permissions, whose text is just the raw message.
        contentLog.put(LogsContract.TYPE, messageType.toString());
        contentLog.put(LogsContract.DATE, Long.valueOf(message.getDate()));
        // The text is rendered in the current locale at logging time and stored as a finished
        // string.
        contentLog.put(LogsContract.MESSAGE, getMessageText(message));

        final Uri publicLogsUri = LogsContract.getPublicPackageLogsUri(packageName);
        // Write access to that package's log URI is granted to the calling package just around
        // this one insert and revoked right after it.
        grantUriPermission(packageName, publicLogsUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        contentResolver.insert(publicLogsUri, contentLog);
        revokeUriPermission(publicLogsUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Record host for Internet access request
        if ("android.permission.INTERNET".equals(message.getMessage())) {
            // Hosts are tracked only for INTERNET messages; the raw URI meta value, which may be
            // null, is checked inside recordHost.
            recordHost(contentResolver, packageName, message.getMetaValue(Meta.MetaType.URI));
        }
    }


    private void recordHost(final ContentResolver contentResolver, final String packageName, final String uri)
    {
        // A null URI, one that cannot be parsed, or one without a host part records nothing.
        final String host = uri != null ? extractHost(uri) : null;
        if (host == null || host.isEmpty()) {
            return;
        }

        final Uri publicHostsUri = HostsContract.getPublicPackageHostsUri(packageName);
        // Read is granted for the duplicate query and write for the insert; both are withdrawn
        // together once the cursor is closed.
        grantUriPermission(packageName, publicHostsUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Only _ID is projected because just the row count matters; the host is bound as a
        // selection argument rather than written into the selection text.
        final Cursor cursor = contentResolver.query(publicHostsUri, new String[]{HostsContract._ID}, HostsContract.HOST + "=?", new String[]{ host }, null);
        // Zero matching rows means this host is new for the package.
        if (cursor.getCount() < 1) {
            // not recorded yet, do it now
            final ContentValues hostValues = new ContentValues();
            hostValues.put(HostsContract.HOST, host);
            contentResolver.insert(publicHostsUri, hostValues);
        }
        cursor.close();
        revokeUriPermission(publicHostsUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }


    public String extractHost(final String uri)
    {
        URL url = null;
        try {
            url = new URL(uri);
        }
        catch (MalformedURLException e) {
            try {
                // Values without a scheme, such as a bare host name, throw on the first parse and
                // are retried as http URLs.
                url = new URL("http://" + uri);
            }
            catch (MalformedURLException e2) {
                // Both attempts failed; the second exception is logged and callers record no host.
                Log.w("MonitorService", e2);
                return null;
            }
        }

        if (url == null) {
            return null;
        }

        // getHost() can return an empty string, for example for 'file:/x'; both callers treat an
        // empty host like a missing one.
        return url.getHost();
    }


    /**
     * Checks calling process is allowed to use this service.
     * @param pid process id of the caller
     * @param appGuardPackageOnly is {@code false} if calling parties with own and other valid certificate are accepted
     * @return package name if calling parties exactly references one package and has valid signature
     */
    protected String getCallingPackage(final int pid, final boolean appGuardPackageOnly)
    {
        // Stays null unless a running process with exactly this pid is found.
        String packageName = null;

        // Check process PID.
        final List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        // Scans all running app processes for the given pid. Example: pid 4321 with pkgList
        // {'com.example.app'} yields 'com.example.app'. The same pid with two packages in pkgList
        // is rejected at once, since the pid cannot then be tied to a single package.
        for (final ActivityManager.RunningAppProcessInfo processInfo : processList) {
            if (processInfo.pid != pid) {
                continue;
            }

            final String[] processPackageList = processInfo.pkgList;
            if (processPackageList == null || processPackageList.length != 1) {
                Log.w("MonitorService", "Calling process contains several packages, denying!");
                return null;
            }

            packageName = processPackageList[0];
        }
        // No running process has this pid, so the caller cannot be identified.
        if (packageName == null) {
            return null;
        }

        // verify just own or a valid signature was used
        if (appGuardPackageOnly) {
            // With the flag set, only this app's own package name is accepted, and no signature
            // check is made on that path.
            if (getPackageName().equals(packageName)) {
                return packageName;
            } else {
                return null;
            }
        }

        try {
            // Check package signature.
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // A package with no signature information is rejected; otherwise CertificateManager's
            // hasTrustedSignature decides over the whole signature array.
            if (packageInfo.signatures == null || !CertificateManager.getInstance(this).hasTrustedSignature(packageInfo.signatures)) {
                return null;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            // The package name came from the process list but PackageManager does not know it, so
            // the caller is rejected.
            Log.wtf("MonitorService", e);
            return null;
        }

        return packageName;
    }


    /**
     * Builds the localized log text by matching the permission in the message exactly against a
     * fixed set of names. ALLOW selects the allow string and any other type the deny string. For
     * INTERNET, CALL_PHONE and SEND_SMS, a host or phone number from the meta values is put into
     * the text when present, and READ_PHONE_STATE is split further by the reported method.
     * Example: INTERNET, ALLOW and URI 'example.com/path' give log_msg_internet_host_allow
     * formatted with 'example.com'.
     */
    private String getMessageText(final Message message)
    {
        final Message.Type messageType = message.getType();
        final String permission = message.getMessage();

        // Message.
        String message_text = "";

        if ("android.permission.INTERNET".equals(permission)) {
            // Internet access, with host if known.
            final String uriString = message.getMetaValue(Meta.MetaType.URI);
            // The host is extracted again here, apart from recordHost, but with the same
            // extractHost rules, so the text and the host list agree.
            final String host = uriString != null ? extractHost(uriString) : null;
            // An empty or missing host falls back to the wording without a host.
            if (host != null && !host.isEmpty()) {
                if (messageType == Message.Type.ALLOW) {
                    message_text = getString(R.string.log_msg_internet_host_allow, host);
                } else {
                    message_text = getString(R.string.log_msg_internet_host_deny, host);
                }
            } else {
                if (messageType == Message.Type.ALLOW) {
                    message_text = getString(R.string.log_msg_internet_allow);
                } else {
                    message_text = getString(R.string.log_msg_internet_deny);
                }
            }
        }
        else if ("com.android.browser.permission.READ_HISTORY_BOOKMARKS".equals(permission)) {
            // The two bookmark permissions each have their own allow and deny texts; no meta value
            // is read for them.
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_read_history_bookmarks_allow);
            } else {
                message_text = getString(R.string.log_msg_read_history_bookmarks_deny);
            }
        }
        else if ("com.android.browser.permission.WRITE_HISTORY_BOOKMARKS".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_write_history_bookmarks_allow);
            } else {
                message_text = getString(R.string.log_msg_write_history_bookmarks_deny);
            }
        }
        else if ("android.permission.READ_CALENDAR".equals(permission)) {
            // Calendar read and write are reported with separate strings, like the contacts, SMS
            // and dictionary pairs below.
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_read_calendar_allow);
            } else {
                message_text = getString(R.string.log_msg_read_calendar_deny);
            }
        }
        else if ("android.permission.WRITE_CALENDAR".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_write_calendar_allow);
            } else {
                message_text = getString(R.string.log_msg_write_calendar_deny);
            }
        }
        else if ("android.permission.READ_CONTACTS".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_read_contacts_allow);
            } else {
                message_text = getString(R.string.log_msg_read_contacts_deny);
            }
        }
        else if ("android.permission.WRITE_CONTACTS".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_write_contacts_allow);
            } else {
                message_text = getString(R.string.log_msg_write_contacts_deny);
            }
        }
        else if ("android.permission.ACCESS_DOWNLOAD_MANAGER".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_access_download_manager_allow);
            } else {
                message_text = getString(R.string.log_msg_access_download_manager_deny);
            }
        }
        else if ("appguard.permission.ACCESS_MEDIA_STORAGE".equals(permission)) {
            // This name has its own prefix rather than android.permission and is still matched
            // literally like the rest.
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_access_media_storage_allow);
            } else {
                message_text = getString(R.string.log_msg_access_media_storage_deny);
            }
        }
        else if ("android.permission.WRITE_SETTINGS".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_write_settings_allow);
            } else {
                message_text = getString(R.string.log_msg_write_settings_deny);
            }
        }
        else if ("android.permission.READ_SMS".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_read_sms_allow);
            } else {
                message_text = getString(R.string.log_msg_read_sms_deny);
            }
        }
        else if ("android.permission.WRITE_SMS".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_write_sms_allow);
            } else {
                message_text = getString(R.string.log_msg_write_sms_deny);
            }
        }
        else if ("android.permission.READ_USER_DICTIONARY".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_read_dictionary_allow);
            } else {
                message_text = getString(R.string.log_msg_read_dictionary_deny);
            }
        }
        else if ("android.permission.WRITE_USER_DICTIONARY".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_write_dictionary_allow);
            } else {
                message_text = getString(R.string.log_msg_write_dictionary_deny);
            }
        }
        else if ("android.permission.CAMERA".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_camera_allow);
            } else {
                message_text = getString(R.string.log_msg_camera_deny);
            }
        }
        else if ("android.permission.MODIFY_AUDIO_SETTINGS".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_modify_audio_settings_allow);
            } else {
                message_text = getString(R.string.log_msg_modify_audio_settings_deny);
            }
        }
        else if ("android.permission.RECORD_AUDIO".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_record_audio_allow);
            } else {
                message_text = getString(R.string.log_msg_record_audio_deny);
            }
        }
        else if ("android.permission.ACCESS_COARSE_LOCATION".equals(permission) ||
                 "android.permission.ACCESS_FINE_LOCATION".equals(permission) ||
                 "android.permission.ACCESS_MOCK_LOCATION".equals(permission)) {
            // Coarse, fine and mock location all map to one shared allow and deny pair, so the log
            // does not tell them apart.
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_access_location_allow);
            } else {
                message_text = getString(R.string.log_msg_access_location_deny);
            }
        }
        else if ("android.permission.CALL_PHONE".equals(permission)) {
            // Only a null phone number selects the generic text; an empty number still uses the
            // string that formats the number in.
            final String phoneNumber = message.getMetaValue(Meta.MetaType.PHONE_NUMBER);
            if (phoneNumber != null) {
                if (messageType == Message.Type.ALLOW) {
                    message_text = getString(R.string.log_msg_call_phone_number_allow, phoneNumber);
                } else {
                    message_text = getString(R.string.log_msg_call_phone_number_deny, phoneNumber);
                }
            } else {
                if (messageType == Message.Type.ALLOW) {
                    message_text = getString(R.string.log_msg_call_phone_allow);
                } else {
                    message_text = getString(R.string.log_msg_call_phone_deny);
                }
            }
        }
        else if ("android.permission.READ_PHONE_STATE".equals(permission)) {
            // The METHOD meta value is compared with fixed call names such as
            // 'TelephonyManager.DeviceId()'; a missing or unlisted name gets the generic
            // phone-state text.
            final String methodName = message.getMetaValue(Meta.MetaType.METHOD);
            if ("TelephonyManager.DeviceId()".equals(methodName)) {
                if (messageType == Message.Type.ALLOW) {
                    message_text = getString(R.string.log_msg_phone_state_deviceid_allow);
                } else {
                    message_text = getString(R.string.log_msg_phone_state_deviceid_deny);
                }
            }
            else if ("TelephonyManager.DeviceSoftwareVersion()".equals(methodName)) {
                if (messageType == Message.Type.ALLOW) {
                    message_text = getString(R.string.log_msg_phone_state_softwareversion_allow);
                } else {
                    message_text = getString(R.string.log_msg_phone_state_softwareversion_deny);
                }
            }
            else if ("TelephonyManager.Line1Number()".equals(methodName)) {
                if (messageType == Message.Type.ALLOW) {
                    message_text = getString(R.string.log_msg_phone_state_line1number_allow);
                } else {
                    message_text = getString(R.string.log_msg_phone_state_line1number_deny);
                }
            }
            else if ("TelephonyManager.SimSerialNumber()".equals(methodName)) {
                if (messageType == Message.Type.ALLOW) {
                    message_text = getString(R.string.log_msg_phone_state_simserialnumber_allow);
                } else {
                    message_text = getString(R.string.log_msg_phone_state_simserialnumber_deny);
                }
            }
            else if ("TelephonyManager.SubscriberId()".equals(methodName)) {
                if (messageType == Message.Type.ALLOW) {
                    message_text = getString(R.string.log_msg_phone_state_subscriberid_allow);
                } else {
                    message_text = getString(R.string.log_msg_phone_state_subscriberid_deny);
                }
            }
            else {
                // Reached for a null METHOD value as well as for any name not listed above.
                if (messageType == Message.Type.ALLOW) {
                    message_text = getString(R.string.log_msg_phone_state_allow);
                } else {
                    message_text = getString(R.string.log_msg_phone_state_deny);
                }
            }
        }
        else if ("android.permission.SEND_SMS".equals(permission)) {
            // Same rule as CALL_PHONE: a non-null phone number is formatted into the text.
            final String phoneNumber = message.getMetaValue(Meta.MetaType.PHONE_NUMBER);
            if (phoneNumber != null) {
                if (messageType == Message.Type.ALLOW) {
                    message_text = getString(R.string.log_msg_send_sms_number_allow, phoneNumber);
                } else {
                    message_text = getString(R.string.log_msg_send_sms_number_deny, phoneNumber);
                }
            } else {
                if (messageType == Message.Type.ALLOW) {
                    message_text = getString(R.string.log_msg_send_sms_allow);
                } else {
                    message_text = getString(R.string.log_msg_send_sms_deny);
                }
            }
        }
        else if ("android.permission.CHANGE_NETWORK_STATE".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_change_network_state_allow);
            } else {
                message_text = getString(R.string.log_msg_change_network_state_deny);
            }
        }
        else if ("android.permission.CHANGE_WIFI_MULTICAST_STATE".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_change_wifi_multicast_state_allow);
            } else {
                message_text = getString(R.string.log_msg_change_wifi_multicast_state_deny);
            }
        }
        else if ("android.permission.CHANGE_WIFI_STATE".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_change_wifi_state_allow);
            } else {
                message_text = getString(R.string.log_msg_change_wifi_state_deny);
            }
        }
        else if ("android.permission.CLEAR_APP_CACHE".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_clear_app_cache_allow);
            } else {
                message_text = getString(R.string.log_msg_clear_app_cache_deny);
            }
        }
        else if ("android.permission.GET_TASKS".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_get_task_allow);
            } else {
                message_text = getString(R.string.log_msg_get_task_deny);
            }
        }
        else if ("android.permission.WAKE_LOCK".equals(permission)) {
            if (messageType == Message.Type.ALLOW) {
                message_text = getString(R.string.log_msg_wake_lock_allow);
            } else {
                message_text = getString(R.string.log_msg_wake_lock_deny);
            }
        }
        else {
            // Unknown message.
            message_text = message.getMessage();
        }

        // Unknown permissions return the raw message text, and a null permission, matching no
        // branch, returns null.
        return message_text;
    }

}
