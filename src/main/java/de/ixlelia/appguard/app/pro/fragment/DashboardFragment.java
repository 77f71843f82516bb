/*
 * Fills the dashboard with app counts, an average risk score and two short app lists, each coming
 * from its own CursorLoader. Results go into a retained AppInfoQueryState model, and the view is
 * rebound from that model. This lets onResume redraw the summary from values already loaded.
 * Clicks in the view open the app list or the details of a single app.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import de.ixlelia.appguard.app.pro.activity.AppDetailsActivity;
import de.ixlelia.appguard.app.pro.activity.AppListActivity;
import de.ixlelia.appguard.app.pro.model.AppInfo;
import de.ixlelia.appguard.app.pro.model.AppInfoQueryState;
import de.ixlelia.appguard.app.pro.view.DashboardListener;
import de.ixlelia.appguard.app.pro.view.DashboardView;
import de.ixlelia.appguard.app.pro.provider.AppsContract;

public class DashboardFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks, DashboardListener {

    private DashboardView dashboardView;
    /**
     * Holds the counts, the score and the list cursors. Because of setRetainInstance it lives
     * across view recreations.
     */
    private AppInfoQueryState dashboardModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dashboardModel = new AppInfoQueryState();
	    // The fragment and its model survive configuration changes, while onCreateView still runs
	    // again and builds a new DashboardView.
	    setRetainInstance(true);
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dashboardView = new DashboardView(getActivity(), inflater, container);
		dashboardView.setListener(this);
		return dashboardView.getView();
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager loaderManager = getLoaderManager();
        // Loader ids are 0 for the app count, 1 for the monitored count, 3 for recently installed
        // apps, 4 for recommended apps, 5 for all apps and 6 for risk scores. Each id must match a
        // case in onCreateLoader, which returns null for any other id.
        loaderManager.initLoader(0, null, this);
        loaderManager.initLoader(1, null, this);
	    loaderManager.initLoader(3, null, this);
	    loaderManager.initLoader(4, null, this);
	    loaderManager.initLoader(5, null, this);
	    loaderManager.initLoader(6, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the summary from the model, which may already hold values from before the view
        // was rebuilt.
        dashboardView.bindSummary(dashboardModel);
    }

	@Override
	public void onLoaderReset(Loader loader) {
		// Only loaders 3 and 4 keep their cursor. Clearing it in both the model and the view stops
		// the lists from reading a cursor that is being closed.
		switch (loader.getId()) {
			case 3:
				dashboardModel.setRecentlyInstalledCursor(null);
				dashboardView.setRecentlyInstalledCursor(dashboardModel.getRecentlyInstalledCursor());
				break;

			case 4:
				dashboardModel.setRecommendedCursor(null);
				dashboardView.setRecommendedCursor(dashboardModel.getRecommendedCursor());
				break;
		}
	}

	@Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        String[] projection = null;
        switch (id) {
            case 0:
                Uri appsUri = AppsContract.appsUri;
                // The count is read as column 0 of the first row in handleLoadFinished.
                projection = new String[] { "_count" };
                loader = new CursorLoader(getActivity(), appsUri, projection, null, null, null);
                break;

            case 1:
                appsUri = AppsContract.monitoredUri;
                projection = new String[] { "_count" };
                loader = new CursorLoader(getActivity(), appsUri, projection, null, null, null);
                break;

	        case 3:
		        projection = AppInfo.getColumnNames();
		        // Selects apps that are neither monitored nor trusted, newest lastUpdated first.
		        // "LIMIT 3" is carried inside the sort-order string, which caps the list at three
		        // rows when that string ends the SQL query.
		        loader = new CursorLoader(getActivity(), AppsContract.appsUri, projection, "monitored=0 AND trusted=0", null,
				        "lastUpdated DESC LIMIT 3");
		        break;

	        case 4:
		        projection = AppInfo.getColumnNames();
		        // Shows the three recommended apps with the highest riskScore.
		        loader = new CursorLoader(getActivity(), AppsContract.recommendedUri, projection, null, null, "riskScore DESC LIMIT 3");
		        break;

	        case 5:
		        projection = AppInfo.getColumnNames();
		        loader = new CursorLoader(getActivity(), AppsContract.appsUri, projection, null, null, null);
		        break;

	        case 6:
		        projection = new String[] { AppsContract.RISK_SCORE };
		        loader = new CursorLoader(getActivity(), AppsContract.appsUri, projection, null, null, null);
		        break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadFinished(loader, (Cursor) data);
    }

    public void handleLoadFinished(Loader loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                // On an empty result moveToFirst returns false, and the previous count stays in
                // the model.
                if (data.moveToFirst()) {
                    int appsCount = data.getInt(0);
                    dashboardModel.setAppCount(appsCount);
	                dashboardView.bindSummary(dashboardModel);
                }
                break;

            case 1:
                if (data.moveToFirst()) {
                    int monitoredCount = data.getInt(0);
                    dashboardModel.setMonitoredCount(monitoredCount);
	                dashboardView.bindSummary(dashboardModel);
                }
                break;

	        case 3:
		        dashboardModel.setRecentlyInstalledCursor(data);
		        dashboardView.setRecentlyInstalledCursor(dashboardModel.getRecentlyInstalledCursor());
		        break;

	        case 4:
		        dashboardModel.setRecommendedCursor(data);
		        dashboardView.setRecommendedCursor(dashboardModel.getRecommendedCursor());
		        break;

	        case 6:
		        float scoreSum = 0;
		        // Rewinds to before the first row, because a cursor that is delivered again may
		        // already sit past the start.
		        data.moveToPosition(-1);
		        while (data.moveToNext()) {
			        scoreSum += data.getFloat(0);
		        }
		        // This is the mean over all rows. For example, scores 2, 4 and 6 give 12 / 3 = 4. No
		        // apps give 0.
		        float averageScore = data.getCount() > 0 ? scoreSum / data.getCount() : 0;
		        dashboardModel.setScore(averageScore);
		        dashboardView.bindSummary(dashboardModel);
		        break;
        }
    }

	@Override
	public void onManageAppsClick() {
		Intent intent = new Intent(getActivity(), AppListActivity.class);
		// Opens the app list with filter value 0.
		intent.putExtra("appFilter", 0);
		startActivity(intent);
	}

	@Override
	public void onAppClick(AppInfo app) {
		Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
		// The details screen is told which app to show only through the "packageName" extra.
		intent.putExtra("packageName", app.getPackageName());
		startActivity(intent);
	}
}
