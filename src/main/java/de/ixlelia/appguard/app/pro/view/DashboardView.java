/*
 * Builds the dashboard: a monitored-apps count, an overall risk score, a manage-apps button and
 * one list split into recommended and recently installed sections. Each section is an
 * AppListAdapter inside a SectionedListAdapter, and bindSummary pushes the counts, score and two
 * cursors from an AppInfoQueryState into them. Clicks on the button and on app rows go to the
 * DashboardListener, if one has been set.
 */
package de.ixlelia.appguard.app.pro.view;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.model.AppInfo;
import de.ixlelia.appguard.app.pro.model.AppInfoQueryState;
import de.ixlelia.appguard.app.pro.adapters.AppListAdapter;
import de.ixlelia.appguard.app.pro.adapters.SectionedListAdapter;
import de.ixlelia.appguard.app.pro.widget.RiskScoreView;

public class DashboardView extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final Resources resources;
	private final View root;

	private final TextView monitoredCountText;
	private final Button manageAppsButton;

	private final RiskScoreView riskScore;

	private final ListView appList;
	private final SectionedListAdapter listAdapter;

	private final AppListAdapter recommendedAdapter;
	private final AppListAdapter recentlyInstalledAdapter;

	/**
	 * Null until setListener is called; both click handlers do nothing while it is null.
	 */
	private DashboardListener listener;

	public DashboardView(Context context, LayoutInflater inflater, ViewGroup container) {
		resources = context.getResources();
		root = inflater.inflate(R.layout.fragment_dashboard, container, false);

		/* summaries */
		monitoredCountText = (TextView) root.findViewById(R.id.monitored_apps);
		manageAppsButton = (Button) root.findViewById(R.id.btn_manage_apps);

		riskScore = (RiskScoreView) root.findViewById(R.id.overall_risk_score);

		/* app list */
		appList = (ListView) root.findViewById(R.id.apps);
		listAdapter = new SectionedListAdapter(context);

		recommendedAdapter = new AppListAdapter(context);
		recentlyInstalledAdapter = new AppListAdapter(context);

		// Each section gets a title string and its own adapter. The fields keep the section
		// adapters so that their cursors can be swapped later.
		listAdapter.addSection(R.string.recommended_apps, recommendedAdapter);
		listAdapter.addSection(R.string.recently_installed_apps, recentlyInstalledAdapter);

		appList.setAdapter(listAdapter);
		appList.setOnItemClickListener(this);

		manageAppsButton.setOnClickListener(this);
	}

	public View getView() {
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_manage_apps:
			if (listener != null) {
				listener.onManageAppsClick();
			}

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener == null) {
			return;
		}

		// The position counts rows of the whole sectioned list, so the item comes from listAdapter
		// rather than from a section adapter. Rows whose item is not an AppInfo are ignored.
		Object object = listAdapter.getItem(position);
		if (object instanceof AppInfo) {
			AppInfo app = (AppInfo) object;
			listener.onAppClick(app);
		}
	}

	public void setListener(DashboardListener listener) {
		this.listener = listener;
	}

	public void bindSummary(AppInfoQueryState summary) {
		int total = summary.getAppCount();
		int monitored = summary.getMonitoredCount();

		riskScore.setRiskScore(summary.getScore());

		// The plural form is picked by total, and monitored and total fill the format. For
		// example, monitored 3 with total 10 uses the form for 10 and formats both numbers into
		// it.
		String monitoredText = resources.getQuantityString(R.plurals.x_of_y_apps_monitored,
				total, monitored, total);
		monitoredCountText.setText(monitoredText);

		// Replaces the cursors of both sections with the ones carried by the summary.
		setRecentlyInstalledCursor(summary.getRecentlyInstalledCursor());
		setRecommendedCursor(summary.getRecommendedCursor());
	}

	public void setRecentlyInstalledCursor(Cursor cursor) {
		recentlyInstalledAdapter.swapCursor(cursor);
	}

	public void setRecommendedCursor(Cursor cursor) {
		recommendedAdapter.swapCursor(cursor);
	}
}
