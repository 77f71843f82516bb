/*
 * Hosts one fragment full-screen, with an up button that returns to the dashboard. Subclasses
 * override only createFragment to show other content with the same behaviour.
 */
package de.ixlelia.appguard.app.pro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import de.ixlelia.appguard.app.pro.fragment.HelpFragment;

/**
 * Shows the help pages on top of the dashboard; LicenseActivity shows the license the same way.
 */
public class HelpActivity extends SherlockFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the earlier fragment itself; adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, createFragment()).commit();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected Fragment createFragment()
    {
        return HelpFragment.newInstance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            // Go (back) to dashboard
            Intent intent = new Intent(this, DashboardActivity.class);
            // Clears any activities above an existing dashboard, so going up does not pile a new
            // dashboard onto the back stack; finish then removes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
