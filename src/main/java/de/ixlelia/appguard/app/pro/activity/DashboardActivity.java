/*
 * Landing screen after the license step. On each creation it starts a background thread that syncs
 * the app table through AppUpdater. Its options menu opens help, settings and license screens
 * stacked on top of it.
 */
package de.ixlelia.appguard.app.pro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.security.AppUpdater;

import java.io.IOException;

public class DashboardActivity extends SherlockFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Syncs the app table with the installed packages off the main thread; the dashboard's
        // loaders pick up the changes.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The syncs of two dashboards, as after a rotation, run one after the other.
                    synchronized (AppUpdater.class) {
                        // The application context is used because the thread can outlive this
                        // activity. An IOException is only logged, which leaves the dashboard on
                        // whatever data the table already holds.
                        new AppUpdater(getApplicationContext()).updateDatabase();
                    }
                } catch (IOException e) {
                    Log.e("DashboardActivity", "Database sync failed.", e);
                }
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.activity_dashboard, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId()) {
            case R.id.menu_help:
                // These screens are started without flags and the dashboard is not finished, so
                // back returns here.
                Intent intent = new Intent(this, HelpActivity.class);
                this.startActivity(intent);

                result = true;
                break;
            case R.id.menu_settings:
                // Settings always open the pre-Honeycomb preference screen; no platform version
                // check is made.
                Intent i = new Intent(this, SettingsPreHoneycombActivity.class);
                startActivity(i);

                result = true;
                break;
            case R.id.menu_license:
                Intent licenseIntent = new Intent(this, LicenseActivity.class);
                startActivity(licenseIntent);

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
