package de.ixlelia.appguard.app.pro.fragment;

/**
 * Receives the position of the help page that was selected.
 */
public interface PageAddedListener {
	void onPage(int position);
}
