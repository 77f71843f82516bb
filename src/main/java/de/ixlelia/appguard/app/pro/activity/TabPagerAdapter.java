/*
 * Pager adapter over a list of TabInfo, kept in the order the tabs were added. getItem builds each
 * tab's fragment once with Fragment.instantiate and caches it on the TabInfo, and page titles are
 * resolved from each tab's string resource.
 */
package de.ixlelia.appguard.app.pro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<TabInfo> tabs;
    private final Context context;

    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.tabs = new ArrayList<TabInfo>();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo tab = tabs.get(position);
        if (tab.fragment == null) {
            tab.fragment = Fragment.instantiate(context, tab.fragmentClass.getName(), tab.arguments);
        }
        return tab.fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    public void addTab(Class fragmentClass, Bundle args, int titleResId) {
        // Adding a tab does not notify the pager, so all tabs should be added before the adapter
        // is attached.
        tabs.add(new TabInfo(fragmentClass, args, titleResId));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TabInfo tab = tabs.get(position);
        return context.getString(tab.titleResId);
    }
}
