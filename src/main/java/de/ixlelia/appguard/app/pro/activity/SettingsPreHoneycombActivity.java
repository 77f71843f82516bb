/*
 * Shows the preferences defined in R.xml.settings under the action bar and wires the Google
 * account list through GoogleAccountPreference. The up button goes back to the dashboard.
 */
package de.ixlelia.appguard.app.pro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import de.ixlelia.appguard.app.pro.R;

public class SettingsPreHoneycombActivity extends SherlockPreferenceActivity {
    private GoogleAccountPreference accountPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Writes the XML defaults for keys that have no stored value yet; values the user has
        // already chosen are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings, true);

        addPreferencesFromResource(R.xml.settings);

        // This must follow addPreferencesFromResource, because the account preference is looked up
        // by key and would not exist before the hierarchy is loaded.
        accountPreference = new GoogleAccountPreference(this, getPreferenceManager());

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Go (back) to dashboard
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                this.finish();

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
