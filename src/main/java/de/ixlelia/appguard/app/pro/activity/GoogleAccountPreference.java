/*
 * Fills the "google_update_account" list preference with the device's Google accounts and, when
 * the user picks one, starts UpdateService two seconds later through StartUpdateRunnable. The
 * preference hierarchy must already be loaded when the constructor runs, since it looks the list
 * up by key and casts it.
 */
package de.ixlelia.appguard.app.pro.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import de.ixlelia.appguard.app.pro.R;

public class GoogleAccountPreference implements
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    private final ListPreference updatePreference;
    /**
     * Package-private so StartUpdateRunnable can start the service from it.
     */
    final Context appContext;

    public GoogleAccountPreference(Activity activity, PreferenceManager preferenceManager) {
        this.appContext = activity.getApplicationContext();

        final Account[] accounts;
        AccountManager am;

        am = (AccountManager) activity.getSystemService(Context.ACCOUNT_SERVICE);
        accounts = am.getAccountsByType("com.google");
        // One extra slot holds the 'no account' entry at index 0, so with two accounts both arrays
        // have three entries; account names double as the stored values.
        String[] accountNames = new String[accounts.length + 1];
        String[] accountValues = new String[accounts.length + 1];

        // 'no account' entry
        accountNames[0] = activity.getString(R.string.settings_no_account);
        accountValues[0] = "";
        for (int i = 0; i < accounts.length; ++i) {
            Account account = accounts[i];
            accountNames[i + 1] = account.name;
            accountValues[i + 1] = account.name;
        }

        ListPreference pref = (ListPreference) preferenceManager.findPreference("google_update_account");
        pref.setEntries(accountNames);
        pref.setEntryValues(accountValues);
        pref.setOnPreferenceChangeListener(this);
        this.updatePreference = pref;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.equals(updatePreference)) {
            if (newValue != null) {
                // Any non-null choice, including the 'no account' entry, schedules the start on a
                // Handler bound to the calling thread; returning true lets the new value be saved.
                new Handler().postDelayed(new StartUpdateRunnable(this), 2000L);
            }
        }

        return true;
    }
}
