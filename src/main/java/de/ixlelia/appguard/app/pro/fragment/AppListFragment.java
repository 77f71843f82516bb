/*
 * Lists installed apps from AppsContract through a cursor loader and lets the user pick apps for
 * jobs. The filter travels to the loader in the fragment's arguments. The fragment binds
 * JobService between onStart and onStop and keeps the service from the local binder for the action
 * mode callback, which is given this fragment.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;

import de.ixlelia.appguard.app.pro.activity.AppDetailsActivity;
import de.ixlelia.appguard.app.pro.model.AppInfo;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.service.JobService;
import de.ixlelia.appguard.app.pro.service.LocalBinder;
import de.ixlelia.appguard.app.pro.view.AppListView;

/**
 * The apps of one filter: 0 all, 1 monitored, 2 not monitored, 3 with an update. A click opens
 * the app's details; a long click checks rows in an action mode that monitors or restores them
 * as jobs of the bound JobService.
 */
public class AppListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemLongClickListener, ServiceConnection {

	private AppListView appListView;
	/**
	 * Package-private, like jobService, so other classes in this package, such as the action mode
	 * callback, can use them.
	 */
	ActionMode actionMode;
	JobService jobService;

	public static AppListFragment newInstance(int appFilter) {
		Bundle args = new Bundle();
		args.putInt("appFilter", appFilter);
		AppListFragment fragment = new AppListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appListView = new AppListView(getActivity(), inflater, container);
		return appListView.getView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setListAdapter(appListView.getAdapter());
		// Multiple choice lets the list toggle a row's check by itself on each click.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getListView().setOnItemLongClickListener(this);
		appListView.setLoading(true);
		// Loader id 0 takes the arguments as its bundle, so onCreateLoader reads the filter from
		// there, and a recreated fragment reconnects to the same loader.
		getLoaderManager().initLoader(0, getArguments(), this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Bound in onStart and unbound in onStop, so the binding lasts only while the fragment is
		// started; BIND_AUTO_CREATE starts the service if needed.
		getActivity().bindService(new Intent(getActivity(), JobService.class), this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unbindService(this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The service runs in this process, so the binder is its LocalBinder and the service
		// instance can be used directly.
		jobService = ((LocalBinder) service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = AppsContract.appsUri;
		String selection = null;
		// Filters 1 and 2 pick other URIs. Filter 3 keeps all apps but selects rows whose
		// versionCode is below latestVersionCode. Filter 0 and any other value list every app, and
		// all results are sorted by applicationName.
		switch (args.getInt("appFilter")) {
			case 1:
				uri = AppsContract.monitoredUri;
				break;
			case 2:
				uri = AppsContract.unmonitoredUri;
				break;
			case 3:
				selection = "versionCode<latestVersionCode";
				break;
		}
		return new CursorLoader(getActivity(), uri, AppInfo.getColumnNames(), selection, null, "applicationName");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		appListView.setCursor(cursor);
		// Turns the loading state off only once data has arrived, after onActivityCreated turned
		// it on.
		appListView.setLoading(false);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the old cursor, which the loader is about to close.
		appListView.setCursor(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The list checks clicked rows itself; outside the action mode a click only opens the app.
		if (actionMode != null) {
			// Asks the action mode to prepare its menu again for the changed selection.
			actionMode.invalidate();
		} else {
			// Removes the check the list set for this click, so no row stays checked without an
			// action mode.
			l.setItemChecked(position, false);
			Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
			intent.putExtra("packageName", appListView.getPackageNameAt(position));
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Checks the row first, so the callback sees it when the mode starts or is refreshed.
		getListView().setItemChecked(position, true);
		if (actionMode == null) {
			actionMode = getSherlockActivity().startActionMode(new AppListActionModeCallback(this));
		} else {
			actionMode.invalidate();
		}
		// Returning true consumes the long press, so no onListItemClick follows to handle the row
		// again.
		return true;
	}
}
