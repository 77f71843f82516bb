/*
 * Applies one progress report of a job to the details fragment. The details view is rebound to the
 * fragment's app info and the job, and then a crouton may be shown, depending on the step and its
 * state.
 */
package de.ixlelia.appguard.app.pro.fragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.jobs.core.Job;
import de.ixlelia.appguard.app.pro.job.step.StepState;
import de.ixlelia.appguard.app.pro.job.step.StepType;

/**
 * step must not be null, because switching on a null enum throws NullPointerException.
 */
class ProgressResultRunnable implements Runnable {
	final AppDetailsFragment fragment;
	private final Job job;
	private final StepState status;
	private final StepType step;

	ProgressResultRunnable(AppDetailsFragment fragment, Job job,
			StepState status, StepType step) {
		this.fragment = fragment;
		this.job = job;
		this.status = status;
		this.step = step;
	}

	@Override
	public void run() {
		// Rebinding runs for every report, including steps that show no message, so the view
		// follows the job's progress.
		fragment.detailsView.bindApp(fragment.appInfo, job);

		// Only FAILED counts as failure. Every other state suppresses the alerts for the four
		// action steps.
		boolean failed = status == StepState.FAILED;

		// INSTALL, INLINE, RESTORE and UNINSTALL alert only on FAILED. INLINED and RESTORED always
		// confirm. Other steps show nothing.
		switch (step) {
		case INSTALL:
			if (failed) {
				Crouton.makeText(fragment.getActivity(),
						R.string.progress_error_install, Style.ALERT).show();
			}
			break;
		case INLINE:
			if (failed) {
				Crouton.makeText(fragment.getActivity(),
						R.string.progress_error_inline, Style.ALERT).show();
			}
			break;
		case INLINED:
			Crouton.makeText(fragment.getActivity(),
					R.string.progress_app_monitored, Style.CONFIRM).show();
			break;
		case RESTORE:
			if (failed) {
				Crouton.makeText(fragment.getActivity(),
						R.string.progress_error_restore, Style.ALERT).show();
			}
			break;
		case RESTORED:
			Crouton.makeText(fragment.getActivity(),
					R.string.progress_app_restored, Style.CONFIRM).show();
			break;
		case UNINSTALL:
			if (failed) {
				Crouton.makeText(fragment.getActivity(),
						R.string.progress_error_uninstall, Style.ALERT).show();
			}
			break;
		// Unlisted steps only rebind the view.
		default:
			break;
		}
	}
}
