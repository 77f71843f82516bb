/*
 * Hosts the app list under a four-entry dropdown in the action bar, where each entry's id is a
 * filter value. Choosing an entry replaces the container's AppListFragment with one built for that
 * filter. The starting entry comes from the saved "nav_index" after recreation, and otherwise from
 * the intent's "appFilter" extra, which defaults to 0. Up returns to the dashboard.
 */
package de.ixlelia.appguard.app.pro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.fragment.AppListFragment;

public class AppListActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener {
    private NavigationAdapter navigationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Set up the dropdown list navigation in the action bar.
        navigationAdapter = new NavigationAdapter(actionBar.getThemedContext());
        // Ids are the filter values handed to AppListFragment, and here they equal the positions,
        // so an "appFilter" of 1 maps to position 1, monitored apps.
        navigationAdapter.add(new NavigationItem(0, getString(R.string.all_apps)));
        navigationAdapter.add(new NavigationItem(1, getString(R.string.monitored_apps)));
        navigationAdapter.add(new NavigationItem(2, getString(R.string.unmonitored_apps)));
        navigationAdapter.add(new NavigationItem(3, getString(R.string.updates_apps)));

        int navIndex;
        if (savedInstanceState != null) {
            // The saved position wins over the intent extra, so a rotation keeps the user's last
            // choice rather than the launch filter.
            navIndex = savedInstanceState.getInt("nav_index", 0);
        } else {
            int filter = this.getIntent().getIntExtra("appFilter", 0);
            navIndex = navigationAdapter.findPositionByFilter(filter);
        }

        // Set up the action bar to show a dropdown list.
        actionBar.setDisplayShowTitleEnabled(false);
        // onCreate adds no fragment; the list navigation callback, onNavigationItemSelected, is
        // what fills the fragment container, so the callbacks are set before the restored
        // selection is applied.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // Specify a SpinnerAdapter to populate the dropdown list.
        actionBar.setListNavigationCallbacks(navigationAdapter, this);

        // Restore previous selection
        actionBar.setSelectedNavigationItem(navIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt("nav_index", this.getSupportActionBar().getSelectedNavigationIndex());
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

    @Override
    public boolean onNavigationItemSelected(int position, long id)
    {
        // replace swaps out the previous list, and a new fragment is built on every selection,
        // including the reselection made after a restore.
        AppListFragment fragment = AppListFragment.newInstance(navigationAdapter.getFilterAt(position));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.app_list_fragment_container, fragment);
        ft.commit();

        return true;
    }
}
