/*
 * Shows one installed package. The package name comes from the launching intent's "packageName"
 * extra and goes to a details fragment in a fixed container and to two swipeable tabs, policies
 * and log. A title indicator bound to the ViewPager draws the tab titles, and the up button in the
 * action bar returns to the app list.
 */
package de.ixlelia.appguard.app.pro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.fragment.AppDetailsFragment;
import de.ixlelia.appguard.app.pro.fragment.AppPoliciesFragment;
import de.ixlelia.appguard.app.pro.fragment.LogFragment;

public class AppDetailsActivity extends SherlockFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_details);

        String packageName = getIntent().getStringExtra("packageName");

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the details fragment into its
        // container, so a new one is added only on a first start; otherwise a second copy would be
        // stacked over the first.
        Fragment fragment = fm.findFragmentById(R.id.app_details_fragment_container);
        if (fragment == null) {
            fragment = AppDetailsFragment.newInstance(packageName);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.app_details_fragment_container, fragment);
            ft.commit();
        }

        TabPagerAdapter adapter = new TabPagerAdapter(this, fm);

        // Each tab gets its own Bundle, and the two tabs receive the name under different keys:
        // "packageName" for the policies tab and "package_name" for the log tab.
        Bundle args = new Bundle();
        args.putString("packageName", packageName);
        adapter.addTab(AppPoliciesFragment.class, args, R.string.tab_policies);

        args = new Bundle();
        args.putString("package_name", packageName);
        adapter.addTab(LogFragment.class, args, R.string.tab_log);

        ViewPager viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);

        PageIndicator indicator = (TitlePageIndicator) this.findViewById(R.id.pager);
        indicator.setViewPager(viewPager);

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Go (back) to app list
                Intent intent = new Intent(this, AppListActivity.class);
                // With CLEAR_TOP, an app list already in the task is brought forward and the
                // activities above it are closed; finish() closes this screen in either case.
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
