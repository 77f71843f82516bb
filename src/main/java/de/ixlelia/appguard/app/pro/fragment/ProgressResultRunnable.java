package de.ixlelia.appguard.app.pro.fragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.jobs.core.Job;
import de.ixlelia.appguard.app.pro.job.step.StepState;
import de.ixlelia.appguard.app.pro.job.step.StepType;

/**
 * action must not be null, because switching on a null enum throws NullPointerException.
 */
class ProgressResultRunnable implements Runnable {
	final AppDetailsFragment fragment;
	private final Job result;
	private final StepState status;
	private final StepType action;

	ProgressResultRunnable(AppDetailsFragment fragment, Job result,
			StepState status, StepType action) {
		this.fragment = fragment;
		this.result = result;
		this.status = status;
		this.action = action;
	}

	@Override
	public void run() {
		// The view is refreshed before any message is shown.
		fragment.detailsView.bindApp(fragment.appInfo, result);

		boolean failed = status == StepState.FAILED;

		// INSTALL, INLINE, RESTORE and UNINSTALL alert only on FAILED. INLINED and RESTORED always
		// confirm. Other actions show nothing.
		switch (action) {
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
		default:
			break;
		}
	}
}
