/*
 * Builds the app details screen from a layout and fills it from an AppInfo plus an optional Job.
 * bindApp sets the header fields, then shows one of three children of a view flipper: job progress
 * with cancel, undo and retry buttons, an update button for monitored apps, or a monitor button.
 * bindApp leaves the bar indeterminate, and setProgress can then turn it into a determinate one,
 * so setProgress must be called after bindApp. Each button sends its clicks through onClick to the
 * single AppDetailsListener, if one is set.
 */
package de.ixlelia.appguard.app.pro.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.jobs.core.Job;
import de.ixlelia.appguard.app.pro.job.step.StepState;
import de.ixlelia.appguard.app.pro.job.step.StepType;
import de.ixlelia.appguard.app.pro.model.AppInfo;
import de.ixlelia.appguard.app.pro.widget.RiskScoreView;

public class AppDetailsView extends BaseView implements View.OnClickListener {
	private final PackageManager packageManager;
	private final View root;
	private final TextView appName;
	private final TextView packageName;
	private final TextView version;
	private final ImageView icon;
	private final ImageView monitoredBadge;
	private final RiskScoreView riskScore;

	private final ViewFlipper progressSwitcher;
	private final ProgressBar progressBar;
	private final TextView progressText;

	private final View monitorButton;
	private final View updateButton;
	private final View undoButton;
	private final View retryButton;
	private final View cancelButton;

	/**
	 * Null until setListener is called; onClick drops every click that arrives while it is null.
	 */
	private AppDetailsListener listener;

	/**
	 * Looks up each child view once and registers this object as the click handler for all five
	 * buttons, so onClick has to recognise each of their ids.
	 */
	public AppDetailsView(Context context, LayoutInflater inflater, ViewGroup container) {
		packageManager = context.getPackageManager();

		root = inflater.inflate(R.layout.fragment_app_details, container, false);

		appName = (TextView) root.findViewById(R.id.app_name);
		packageName = (TextView) root.findViewById(R.id.app_package_name);
		version = (TextView) root.findViewById(R.id.app_version);
		icon = (ImageView) root.findViewById(R.id.app_icon);
		monitoredBadge = (ImageView) root.findViewById(R.id.app_monitored);
		riskScore = (RiskScoreView) root.findViewById(R.id.app_risk_score);

		progressSwitcher = (ViewFlipper) root.findViewById(R.id.progress_info_switcher);
		progressBar = (ProgressBar) root.findViewById(R.id.progress_info_bar);
		progressText = (TextView) root.findViewById(R.id.progress_info_text);

		monitorButton = root.findViewById(R.id.btn_monitor);
		monitorButton.setOnClickListener(this);

		updateButton = root.findViewById(R.id.btn_update);
		updateButton.setOnClickListener(this);

		undoButton = root.findViewById(R.id.btn_undo);
		undoButton.setOnClickListener(this);

		retryButton = root.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);

		cancelButton = root.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
	}

	public void setListener(AppDetailsListener listener) {
		this.listener = listener;
	}

	public View getView() {
		return root;
	}

	/**
	 * A job counts as active only when it is non-null and unfinished; a finished job falls through
	 * to the monitored or unmonitored branch. Each call resets the bar to indeterminate, so
	 * determinate progress has to be set again with setProgress afterwards.
	 */
	public void bindApp(AppInfo app, Job job) {
		appName.setText(app.getApplicationName());
		packageName.setText(app.getPackageName());
		version.setText(app.getVersionName());
		icon.setImageDrawable(app.getIcon(packageManager));
		// INVISIBLE rather than GONE keeps the badge's space, so the header does not shift between
		// monitored and unmonitored apps.
		monitoredBadge.setVisibility(app.isMonitored() ? View.VISIBLE : View.INVISIBLE);
		riskScore.setRiskScore(app.getRiskScore());

		/*
		 * Show job status if there is one, otherwise show
		 * appropriate button if app is not yet monitored/update available
		 */
		if (job != null && !job.isFinished()) {
			// Any state other than the six handled below leaves progressText with whatever text it
			// had before.
			StepState state = job.getStatus();
			StepType type = job.getStep();
			// Failed and canceled jobs are handled alike: the bar is hidden, undo and retry appear
			// and cancel is hidden.
			boolean error = state == StepState.FAILED || state == StepState.CANCELED;

			// Child 1 is the progress panel, child 2 holds the update button and child 0 the
			// monitor button.
			progressSwitcher.setDisplayedChild(1);

			/* progress configuration */
			progressBar.setVisibility(error ? View.GONE : View.VISIBLE);
			progressBar.setMax(100);
			progressBar.setProgress(0);
			// The bar starts indeterminate with max 100 and progress 0, which matches the fallback
			// in setProgress for an unknown maximum.
			progressBar.setIndeterminate(true);
			progressBar.refreshDrawableState();

			/* progress buttons */
			undoButton.setVisibility(error ? View.VISIBLE : View.GONE);
			retryButton.setVisibility(error ? View.VISIBLE : View.GONE);
			// Cancel uses INVISIBLE rather than GONE, so its space stays reserved while undo and
			// retry are shown.
			cancelButton.setVisibility(!error ? View.VISIBLE : View.INVISIBLE);

			/* determine state text */
			if (state == StepState.PENDING) {
				progressText.setText(R.string.progress_pending);
			} else if (state == StepState.RUNNING) {
				int stringId;
				// Any step type other than the four listed shows the generic progressing text.
				switch (type) {
				case DOWNLOAD:
					stringId = R.string.progress_downloading;
					break;
				case INLINE:
					stringId = R.string.progress_inlining;
					break;
				case INSTALL:
					stringId = R.string.progress_installing;
					break;
				case UNINSTALL:
					stringId = R.string.progress_uninstalling;
					break;
				default:
					stringId = R.string.progress_progressing;
				}

				progressText.setText(stringId);
			} else if (state == StepState.UNDOING) {
				progressText.setText(R.string.progress_undoing);
			} else if (state == StepState.FAILED) {
				int stringId;
				// A failed DOWNLOAD step, or any other unlisted type, gets the generic error text.
				switch (type) {
				case INLINE:
					stringId = R.string.progress_error_inline;
					break;
				case UNINSTALL:
					stringId = R.string.progress_error_uninstall;
					break;
				case INSTALL:
					stringId = R.string.progress_error_install;
					break;
				default:
					stringId = R.string.progress_error;
				}

				progressText.setText(stringId);
			} else if (state == StepState.CANCELING) {
				progressText.setText(R.string.progress_canceling);
			} else if (state == StepState.CANCELED) {
				progressText.setText(R.string.progress_canceled);
			}
		} else if (app.isMonitored()) {
			progressSwitcher.setDisplayedChild(2);
			// The update button shows only when an update is available.
			updateButton.setVisibility(!app.isUpdateAvailable() ? View.GONE : View.VISIBLE);
		} else {
			progressSwitcher.setDisplayedChild(0);
			// The app is not monitored in this branch, so this always makes the monitor button
			// visible.
			monitorButton.setVisibility(!app.isMonitored() ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * A max of zero or less means the total is unknown and restores the indeterminate bar.
	 * Otherwise the bar becomes determinate: for example, value 30 with max 60 fills half of it.
	 * ProgressBar clamps a value above max to max.
	 */
	public void setProgress(int value, int max) {
		if (max <= 0) {
			progressBar.setMax(100);
			progressBar.setProgress(0);
			progressBar.setIndeterminate(true);
		} else {
			progressBar.setIndeterminate(false);
			progressBar.setMax(max);
			progressBar.setProgress(value);
		}

		progressBar.refreshDrawableState();
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}

		// Dispatches by view id; a view with any other id does nothing.
		switch (v.getId()) {
		case R.id.btn_monitor:
			listener.onMonitorClick();
			break;

		case R.id.btn_update:
			listener.onUpdateClick();
			break;

		case R.id.btn_cancel:
			listener.onCancelClick();
			break;
		
		case R.id.btn_retry:
			listener.onRetryClick();
			break;

		case R.id.btn_undo:
			listener.onUndoClick();
			break;

		default:
		}
	}
}
