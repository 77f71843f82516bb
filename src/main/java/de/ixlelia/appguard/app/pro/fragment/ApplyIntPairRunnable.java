package de.ixlelia.appguard.app.pro.fragment;

/**
 * Passes both values to detailsView.setProgress in the order they were given.
 */
class ApplyIntPairRunnable implements Runnable {

	final AppDetailsFragment fragment;
	private final int firstValue;
	private final int secondValue;

	ApplyIntPairRunnable(AppDetailsFragment fragment, int firstValue,
			int secondValue) {
		this.fragment = fragment;
		this.firstValue = firstValue;
		this.secondValue = secondValue;
	}

	@Override
	public void run() {
		fragment.detailsView.setProgress(firstValue, secondValue);
	}
}
