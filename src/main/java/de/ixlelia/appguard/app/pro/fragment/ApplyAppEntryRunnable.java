package de.ixlelia.appguard.app.pro.fragment;

import de.ixlelia.appguard.app.pro.model.ObservableAppInfo;

/**
 * Defers detailsView.bindApp with the held entry and the fragment's installer until run is called,
 * then has the options menu prepared again, as its actions depend on the entry.
 */
class ApplyAppEntryRunnable implements Runnable {
	final AppDetailsFragment fragment;
	private final ObservableAppInfo appEntry;

	ApplyAppEntryRunnable(AppDetailsFragment fragment,
			ObservableAppInfo appEntry) {
		this.fragment = fragment;
		this.appEntry = appEntry;
	}

	@Override
	public void run() {
		fragment.detailsView.bindApp(appEntry, fragment.installer);
		fragment.getSherlockActivity().supportInvalidateOptionsMenu();
	}
}
