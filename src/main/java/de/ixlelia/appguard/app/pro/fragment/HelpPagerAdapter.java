package de.ixlelia.appguard.app.pro.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment page adapter for the help pages.
 */
class HelpPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Pages are created once in addPage and kept. getItem returns the same instance for an index.
	 */
	private final List<Fragment> pages;

	/**
	 * Construct a new instance.
	 * 
	 * @param fm
	 *            the fragment manager to pass-through to the super class.
	 */
	public HelpPagerAdapter(FragmentManager fm) {
		super(fm);
		pages = new ArrayList<Fragment>();
	}

	/**
	 * Adds a new page.
	 * 
	 * @param layout
	 *            the layout resource of the page
	 */
	public void addPage(int layout) {
		// Pages are shown in the order added. Adding after the adapter is attached needs
		// notifyDataSetChanged, as with any PagerAdapter.
		pages.add(HelpFragment.HelpPageFragment.newInstance(layout));
	}

	@Override
	public Fragment getItem(final int index) {
		return pages.get(index);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

}
