/*
 * Wraps the policy list screen. It inflates the layout, attaches a PolicyAdapter to the list found
 * by the platform list id, and passes the listener, the configurable flag and the cursor straight
 * through to that adapter.
 */
package de.ixlelia.appguard.app.pro.view;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.ixlelia.appguard.app.pro.R;

public class PolicyListView extends BaseView {
	private final View root;

	private final PolicyAdapter policyAdapter;
	private final ListView list;

	public PolicyListView(LayoutInflater inflater, ViewGroup container) {
		root = inflater.inflate(R.layout.fragment_app_policies, container, false);

		policyAdapter = new PolicyAdapter(inflater.getContext());

		list = (ListView) root.findViewById(android.R.id.list);
		list.setAdapter(policyAdapter);
	}

	public void setListener(PolicyListener listener) {
		policyAdapter.setListener(listener);
	}

	public View getView() {
		return root;
	}

	public void setConfigurable(boolean configurable) {
		policyAdapter.setConfigurable(configurable);
	}

	public void setCursor(Cursor cursor) {
		// Swapping the cursor also rebuilds the group headers from it.
		policyAdapter.swapCursor(cursor);
	}
}
