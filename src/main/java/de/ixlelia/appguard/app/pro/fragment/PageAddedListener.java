package de.ixlelia.appguard.app.pro.fragment;

/**
 * Receives a page title as an int, the same kind of value HelpPagerAdapter.addPage takes.
 */
public interface PageAddedListener {
	void onPage(int pageTitle);
}
