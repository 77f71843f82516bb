/*
 * Hosts the app list screen. It inflates the layout, owns an AppListAdapter that is fed through
 * setCursor, and toggles a loading indicator. The constructor creates the adapter but does not
 * attach it to any list; callers get it through getAdapter.
 */
package de.ixlelia.appguard.app.pro.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ViewSwitcher;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.model.AppInfo;
import de.ixlelia.appguard.app.pro.adapters.AppListAdapter;

public class AppListView extends BaseView {
	private final View root;
	private final ViewSwitcher loadingSwitcher;

	private final AppListAdapter adapter;

	public AppListView(Context context, LayoutInflater inflater, ViewGroup container) {
		root = inflater.inflate(R.layout.fragment_app_list, container, false);

		loadingSwitcher = (ViewSwitcher) root.findViewById(R.id.loading_switcher);

		adapter = new AppListAdapter(context);
	}

	public View getView() {
		return root;
	}

	public void setCursor(Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	public void setLoading(boolean loading) {
		// Child 0 is the loading indicator and child 1 the content. The switcher is changed only
		// when the wanted child differs from the shown one.
		int child = loading ? 0 : 1;
		if (loadingSwitcher.getDisplayedChild() != child) {
			loadingSwitcher.setDisplayedChild(child);
		}
	}

	public String getPackageNameAt(int position) {
		// Relies on the adapter returning an AppInfo for each position in its current cursor.
		return ((AppInfo) adapter.getItem(position)).getPackageName();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}
}
