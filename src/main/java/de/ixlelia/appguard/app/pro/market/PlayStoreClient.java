/*
 * Looks up an app's store listing and its download details, using auth tokens from the account of
 * type com.google named in shared preferences. Each public method finds that account and fetches a
 * token of type "android" or "androidsecure" through AccountManager. It then builds a client
 * object from the token, the default locale, the device's hex Android ID and the SIM and network
 * operator values, and issues one request. A RuntimeException during a request is logged and the
 * matching token is invalidated. Lookups return null rather than throwing. The Android ID is read
 * from a content provider once and cached in a static field shared by all instances.
 */
package de.ixlelia.appguard.app.pro.market;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.store.client.api.proto.model.bd;
import com.store.client.api.proto.model.SearchRequest;
import com.store.client.api.proto.model.Listing;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PlayStoreClient {
    private static final String TAG = "GooglePlayStore";
    private static final Uri gservicesUri = Uri.parse("content://com.google.android.gsf.gservices");
    /**
     * Filled on the first successful read and then reused by every instance; if a read fails it
     * stays null and the next call queries again.
     */
    private static String cachedAndroidId = null;

    private final Context context;

    public PlayStoreClient(Context context) {
        // Keeping the application context rather than the one passed in means an activity handed
        // to the constructor is not retained.
        this.context = context.getApplicationContext();
    }

    public boolean isAuthenticated() {
        boolean authenticated;
        try {
            String authToken = getAuthToken("android");
            String secureAuthToken = getAuthToken("androidsecure");
            // Both token types must be obtainable, so a null from either one, for example when no
            // account is named in preferences, gives false.
            authenticated = authToken != null && secureAuthToken != null;
        } catch (RuntimeException e) {
            authenticated = false;
        }
        return authenticated;
    }

    public MarketApp findApp(String packageName) {
        MarketApp app = null;
        try {
            com.b.a.a.a.c client = createClient(false);
            if (client != null) {
                String query = "pname:" + packageName;
                // The search can return several listings, each holding several apps, so the loops
                // below pick the first app whose package name matches exactly.
                List<Listing> listings = client.a(SearchRequest.newBuilder().setQuery(query).setTimestamp(0L).setOffset(10).setIncludeAdult(false).build());
                Iterator<Listing> listingIterator = listings.iterator();
                while (listingIterator.hasNext()) {
                    Listing listing = listingIterator.next();
                    Iterator<com.store.client.api.proto.model.AppInfo> appIterator = listing.getAppList().iterator();
                    while (appIterator.hasNext()) {
                        com.store.client.api.proto.model.AppInfo entry = appIterator.next();
                        if (entry.getPackageName().toStringUtf8().equals(packageName)) {
                            app = new MarketApp(entry);
                            // This break only leaves the inner loop; the null check below ends the
                            // outer loop once a match is found.
                            break;
                        }
                    }
                    if (app != null) {
                        break;
                    }
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Error retrieving app info.", e);
            // Only the plain token is dropped here, because this lookup used the client built with
            // secure set to false.
            invalidateAuthToken(false);
        }
        return app;
    }

    public DownloadInfo getDownloadInfo(String packageName) {
        DownloadInfo downloadInfo = null;
        try {
            com.b.a.a.a.c client = createClient(true);
            if (client != null) {
                try {
                    // The first entry of the client's b(packageName) result supplies the cookie
                    // name (D), the cookie value (G) and the download address (o).
                    bd detail = client.b(packageName).a(0);
                    String cookieName = detail.D();
                    String cookieValue = detail.G();
                    URI downloadUri = new URI(detail.o());
                    downloadInfo = new DownloadInfo(cookieName, cookieValue, downloadUri);
                } catch (URISyntaxException e) {
                    Log.d(TAG, "Error while creating download URI.", e);
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Error retrieving app download info.", e);
            invalidateAuthToken(true);
        }
        return downloadInfo;
    }

    private com.b.a.a.a.c createClient(boolean secure) {
        com.b.a.a.a.c client = null;
        // With secure true the "androidsecure" token is used, otherwise "android"; with no token
        // the method returns null, which both callers check before use.
        String authToken = secure ? getAuthToken("androidsecure") : getAuthToken("android");
        if (authToken != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String numericSim = tm.getSimOperator();
            String nameSim = tm.getSimOperatorName();
            String nameOp = tm.getNetworkOperatorName();
            String numericOp = tm.getNetworkOperator();
            client = new com.b.a.a.a.c(secure);
            client.a(authToken);
            client.a(Locale.getDefault());
            String androidId = getAndroidId();
            // getAndroidId can return null when the provider read failed, and that null is passed
            // on unchanged.
            client.a().b(androidId);
            // The operator values are passed as network name, SIM name, network numeric, SIM
            // numeric, which is not the order they are read in above.
            client.a(nameOp, nameSim, numericOp, numericSim);
        }
        return client;
    }

    private Account findGoogleAccount() {
        Account account = null;
        // Only an account whose name equals the "google_update_account" preference is returned;
        // with no preference set or no matching account the result is null.
        String accountName = PreferenceManager.getDefaultSharedPreferences(context).getString("google_update_account", null);
        AccountManager am = AccountManager.get(context);
        if (accountName != null) {
            Account[] accounts = am.getAccountsByType("com.google");
            int length = accounts.length;
            int index = 0;
            // Linear scan that stops at the first account with an exactly equal name.
            while (true) {
                if (index >= length) {
                    break;
                }
                if (accounts[index].name.equals(accountName)) {
                    account = accounts[index];
                    break;
                }
                index++;
            }
        }
        return account;
    }

    private String getAuthToken(String type) {
        try {
            Account account = findGoogleAccount();
            if (account != null) {
                AccountManager am = AccountManager.get(context);
                // blockingGetAuthToken blocks while the token is obtained and should not be called
                // from the main thread, so the same holds for every public method here; false
                // means no user notification is shown on failure.
                return am.blockingGetAuthToken(account, type, false);
            }
        } catch (OperationCanceledException e) {
            Log.w(TAG, "Error while fetching auth token.", e);
        } catch (AuthenticatorException e) {
            Log.w(TAG, "Error while fetching auth token.", e);
        } catch (IOException e) {
            Log.w(TAG, "Error while fetching auth token.", e);
        }
        // Checked exceptions are logged and turned into null, while runtime exceptions pass
        // through to the callers' own catch blocks.
        return null;
    }

    /**
     * The current token is fetched only so it can be handed to AccountManager.invalidateAuthToken,
     * which makes the next fetch obtain a new one.
     */
    private void invalidateAuthToken(boolean secure) {
        String type = secure ? "androidsecure" : "android";
        String authToken = getAuthToken(type);
        Log.d(TAG, "Invalidating auth token " + type + ".");
        AccountManager am = AccountManager.get(context);
        am.invalidateAuthToken("com.google", authToken);
    }

    private String getAndroidId() {
        if (cachedAndroidId == null) {
            String[] args = { "android_id" };
            // The selection is null and "android_id" is passed as the selection argument; the
            // value is read from the second column.
            Cursor cursor = context.getContentResolver().query(gservicesUri, null, null, args, null);
            if (cursor.moveToFirst() && cursor.getColumnCount() > 1) {
                try {
                    long androidId = Long.parseLong(cursor.getString(1));
                    // The stored decimal value is kept as lower-case hex, for example 255 becomes
                    // "ff".
                    cachedAndroidId = Long.toHexString(androidId);
                } catch (NumberFormatException ex) {
                    Log.w(TAG, "Could not retrieve AndroidId", ex);
                }
            } else {
                Log.w(TAG, "Could not retrieve AndroidId");
            }
            cursor.close();
        }
        return cachedAndroidId;
    }
}
