/*
 * Describes one pager tab: which fragment class to build, the arguments for it and its title
 * string resource.
 */
package de.ixlelia.appguard.app.pro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TabInfo {
    public final Class fragmentClass;
    public final Bundle arguments;
    public final int titleResId;
    /**
     * Filled lazily and then cached by TabPagerAdapter.getItem.
     */
    public Fragment fragment;

    public TabInfo(Class fragmentClass, Bundle arguments, int titleResId) {
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
        this.titleResId = titleResId;
    }
}
