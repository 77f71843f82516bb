/*
 * A dialog that lists the hosts recorded for one app and lets the user change each host's network
 * decision or delete it. Loading happens in a chain. Loader 0 reads the policy-settings row with
 * the given id to find its appId, and only then starts loader 1 for that app's hosts, which feeds
 * the list adapter. A tap rewrites a host's STATE through the content resolver, and a long press
 * deletes the host's row.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.provider.HostsContract;
import de.ixlelia.appguard.app.pro.provider.PolicyDecision;
import de.ixlelia.appguard.app.pro.provider.PolicySettingsContract;

public class InternetPermissionConfigFragment extends SherlockDialogFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LoaderManager.LoaderCallbacks {

	private android.support.v4.widget.CursorAdapter adapter;
	private TextView emptyView;

	/**
	 * The id is kept in the arguments so it survives recreation and reaches loader 0 through
	 * onActivityCreated.
	 */
	public static InternetPermissionConfigFragment newInstance(long policySettingsId) {
		Bundle args = new Bundle();
		args.putLong("policySettingsId", policySettingsId);
		InternetPermissionConfigFragment fragment = new InternetPermissionConfigFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_configure_internet_policy_dialog, container, false);
		ListView hostsList = (ListView) view.findViewById(android.R.id.list);
		// The adapter starts with no cursor; loader 1 supplies one later.
		adapter = new HostListAdapter(this, getActivity(), R.layout.item_host, null, false);
		hostsList.setAdapter(adapter);
		hostsList.setOnItemClickListener(this);
		hostsList.setOnItemLongClickListener(this);
		emptyView = (TextView) view.findViewById(R.id.empty_hosts);
		return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    LoaderManager loaderManager = getLoaderManager();
	    loaderManager.initLoader(0, getArguments(), this);

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
	    String[] projection;
	    switch (id) {
		    case 0:
			    long policySettingsId = args.getLong("policySettingsId");
			    Uri uri = PolicySettingsContract.uriForId(policySettingsId);
			    projection = new String[] {
					    "_id",
					    "appId",
					    "policyId",
					    "policyName",
					    "groupName",
					    "mutable"
			    };
			    // Of this row, only appId is used, in handleLoadFinished.
			    return new CursorLoader(getActivity(), uri, projection, null, null, null);

		    case 1:
			    // appId comes from the bundle built in handleLoadFinished, not from the fragment
			    // arguments.
			    uri = HostsContract.getAppHostsUri(args.getLong("appId"));
			    projection = new String[] {
						"_id",
						HostsContract.HOST,
						HostsContract.STATE
				};
				return new CursorLoader(getActivity(), uri, projection, null, null, null);
	    }
	    return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
	    handleLoadFinished(loader, (Cursor) data);
    }

    public void handleLoadFinished(Loader loader, Cursor data) {
	    switch (loader.getId()) {
		    case 0:
			    // Loader 1 starts only when the row exists. An unknown id leaves the host list
			    // without a cursor.
			    if (data.moveToFirst()) {
				    long appId = data.getLong(data.getColumnIndex("appId"));
				    getDialog().setTitle(getString(R.string.network_configuration));
				    LoaderManager loaderManager = getLoaderManager();
				    Bundle args = new Bundle();
				    args.putLong("appId", appId);
				    // If loader 1 already exists, initLoader keeps it and ignores the new bundle,
				    // so reloading loader 0 does not change which app's hosts are shown.
				    loaderManager.initLoader(1, args, this);
			    }
			    break;

		    case 1:
			    adapter.swapCursor(data);
			    // The empty-hosts text appears only when the delivered cursor has no rows.
			    emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			    break;
	    }
    }

	@Override
	public void onLoaderReset(Loader loader) {
		switch (loader.getId()) {
			case 1:
				adapter.swapCursor(null);
				break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		Cursor cursor = (Cursor) adapter.getItem(position);
		long hostId = cursor.getLong(cursor.getColumnIndex("_id"));
		// The row is deleted straight away. Returning true consumes the long press, so onItemClick
		// does not also fire.
		getActivity().getContentResolver().delete(HostsContract.getHostUri(hostId), null, null);
		return true;
	}

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
	    Cursor cursor = (Cursor) adapter.getItem(position);
	    long hostId = cursor.getLong(cursor.getColumnIndex("_id"));
		String hostStateString = cursor.getString(cursor.getColumnIndex(HostsContract.STATE));
	    // A null state counts as DEFAULT. A string that is not a PolicyDecision name makes valueOf
	    // throw.
	    PolicyDecision hostState = hostStateString != null ? PolicyDecision.valueOf(hostStateString) : PolicyDecision.DEFAULT;
	    ContentValues values = new ContentValues();
	    // States cycle DEFAULT to ALLOWED to DENIED and back to DEFAULT. A host with no state
	    // becomes ALLOWED on the first tap, DENIED on the second and DEFAULT on the third.
	    switch (hostState) {
		    case DENIED:
			    values.put(HostsContract.STATE, PolicyDecision.DEFAULT.toString());
			    break;

		    case ALLOWED:
			    values.put(HostsContract.STATE, PolicyDecision.DENIED.toString());
			    break;

		    case DEFAULT:
		    default:
			    values.put(HostsContract.STATE, PolicyDecision.ALLOWED.toString());
			    break;
	    }
	    // Only the provider row is changed here; the list shows the new state once loader 1
	    // delivers a fresh cursor.
	    getActivity().getContentResolver().update(HostsContract.getHostUri(hostId), values, null, null);
    }
}
