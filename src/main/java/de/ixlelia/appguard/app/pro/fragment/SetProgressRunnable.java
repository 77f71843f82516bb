/*
 * Carries one progress update to the details view. The values are fixed when the runnable is made,
 * so it can run later on another thread, as a Handler post would, and still show that update.
 */
package de.ixlelia.appguard.app.pro.fragment;

/**
 * Passes the job's progress and max to detailsView.setProgress.
 */
class SetProgressRunnable implements Runnable {

	final AppDetailsFragment fragment;
	private final int progress;
	private final int max;

	SetProgressRunnable(AppDetailsFragment fragment, int progress,
			int max) {
		this.fragment = fragment;
		this.progress = progress;
		this.max = max;
	}

	@Override
	public void run() {
		fragment.detailsView.setProgress(progress, max);
	}
}
