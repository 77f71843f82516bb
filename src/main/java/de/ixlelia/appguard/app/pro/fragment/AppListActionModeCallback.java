/*
 * Drives the contextual action mode of the app list. The mode shows the monitor action, the
 * restore action or both, depending on which checked apps are already monitored, and its title
 * gives the selection count. Clicking an action starts an inlining or restoring job on the
 * fragment's job service for each eligible checked app. When the mode ends, every row is unchecked
 * and the fragment's actionMode reference is cleared. The job service must already be set on the
 * fragment before an action is clicked.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.ActionMode.Callback;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.jobs.core.InlinedJob;
import de.ixlelia.appguard.app.pro.jobs.core.RestoredJob;
import de.ixlelia.appguard.app.pro.model.AppInfo;

final class AppListActionModeCallback implements Callback {

	final AppListFragment fragment;

	AppListActionModeCallback(AppListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = fragment.getSherlockActivity()
				.getSupportMenuInflater();
		inflater.inflate(R.menu.action_mode_app_list, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Each flag turns true as soon as one checked app needs that action. With one monitored
		// and one unmonitored app checked, both actions are shown.
		boolean monitorVisible = false;
		boolean restoreVisible = false;

		int count = 0;
		SparseBooleanArray items = fragment.getListView()
				.getCheckedItemPositions();
		// The checked-position array may also hold positions whose value is false, so only true
		// entries are counted.
		for (int i = 0; i < items.size(); i++) {
			if (items.valueAt(i)) {
				count++;
				AppInfo app = getItemAt(items.keyAt(i));
				boolean selectedAppIsInlined = app.isMonitored();
				restoreVisible = restoreVisible || selectedAppIsInlined;
				monitorVisible = monitorVisible || !selectedAppIsInlined;
			}
		}
		menu.findItem(R.id.monitor).setVisible(monitorVisible);
		menu.findItem(R.id.restore).setVisible(restoreVisible);

		mode.setTitle(fragment.getResources().getQuantityString(
				R.plurals.x_apps_selected, count, count));

		return false;
	}

	/**
	 * The index is a list position taken from the checked-item keys, and the cast expects every
	 * row to hold an AppInfo.
	 */
	public AppInfo getItemAt(int index) {
		return (AppInfo) fragment.getListView().getItemAtPosition(index);
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.restore:
			restoreSelected();
			mode.finish();
			break;
		case R.id.monitor:
			monitorSelected();
			mode.finish();
			break;
		}
		return false;
	}

	private void monitorSelected() {
		SparseBooleanArray items = fragment.getListView()
				.getCheckedItemPositions();
		for (int i = 0; i < items.size(); i++) {
			// Only the checked apps that are not monitored yet are monitored.
			if (items.valueAt(i) && !getItemAt(items.keyAt(i)).isMonitored()) {
				// A package that cannot be found is logged and skipped, so the remaining checked
				// apps are still processed.
				try {
					fragment.jobService.startJob(new InlinedJob(fragment.getActivity(), getItemAt(items.keyAt(i)).getPackageName()));
				} catch (PackageManager.NameNotFoundException e) {
					Log.w("AppListActionMode", "Unable to inline app.", e);
				}
			}
		}
	}

	private void restoreSelected() {
		SparseBooleanArray items = fragment.getListView()
				.getCheckedItemPositions();
		for (int i = 0; i < items.size(); i++) {
			// Only the checked apps that are monitored are restored.
			if (items.valueAt(i) && getItemAt(items.keyAt(i)).isMonitored()) {
				try {
					fragment.jobService.startJob(new RestoredJob(fragment.getActivity(), getItemAt(items.keyAt(i)).getPackageName()));
				} catch (PackageManager.NameNotFoundException e) {
					Log.w("AppListActionMode", "Unable to restore app.", e);
				}
			}
		}
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		ListView list = fragment.getListView();
		// Unchecking every row lets the next action mode start with an empty selection.
		for (int i = 0; i < list.getCount(); i++) {
			list.setItemChecked(i, false);
		}
		fragment.actionMode = null;
	}

}
