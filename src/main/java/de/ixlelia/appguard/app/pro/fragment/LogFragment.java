/*
 * Shows the newest log entries for one package, loaded by a CursorLoader from the logs content
 * provider and filtered to the message types the user has enabled. The enabled types are kept as
 * one semicolon-joined string under the log_levels preference. The options menu reflects and
 * toggles these types, and each toggle restarts the loader. A nested dialog asks for confirmation
 * before deleting all entries for the package. When no preference is saved, ALLOW, DENY and ERROR
 * entries are shown.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.srt.appguard.monitor.log.Message;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.provider.LogsContract;

import java.util.HashSet;
import java.util.Set;

/**
 * A fragment showing the log.
 */
public class LogFragment extends SherlockListFragment implements
		LoaderCallbacks<Cursor> {

	/**
	 * Fallback set that loadLevels returns when the log_levels preference is unset.
	 */
	private static final Set<String> defaultLevels;

	static {
		// log levels enabled by default
		defaultLevels = new HashSet<String>();
		defaultLevels.add(Message.Type.ALLOW.toString());
		defaultLevels.add(Message.Type.DENY.toString());
		defaultLevels.add(Message.Type.ERROR.toString());
	}

	ResourceCursorAdapter adapter;
	private String packageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read first, and the saved state is used only when they carry no
		// package name. getArguments() must not be null here.
		packageName = getArguments().getString("package_name");
		if (packageName == null && savedInstanceState != null) {
			packageName = savedInstanceState.getString("packageName");
		}
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_log, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts with no cursor until onLoadFinished supplies one. The registered
		// observer is notified each time the cursor changes.
		adapter = new LogCursorAdapter(this, getActivity(), R.layout.item_log,
				null);
		adapter.registerDataSetObserver(new LogScrollObserver(this));
		setListAdapter(adapter);
		// Loader id 0 is the only id that onCreateLoader, swapCursor and onLoaderReset handle.
		getLoaderManager().initLoader(0, getArguments(), this);
	}

	private void reloadLog() {
		// restartLoader discards the running query, so the changed level selection takes effect.
		// initLoader would reuse the existing loader.
		getLoaderManager().restartLoader(0, getArguments(), this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> cursorLoader = null;
		switch (id) {
		case 0:
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			final Set<String> levelStrings = loadLevels(prefs);

			// Builds one placeholder per enabled level. For example, three levels give "?,?,?", so
			// the selection becomes "type IN (?,?,?)" with the levels as bound arguments.
			StringBuilder qMarks = new StringBuilder();
			for (int i = 0; i < levelStrings.size(); i++) {
				qMarks.append('?');
				if (i + 1 < levelStrings.size()) {
					qMarks.append(',');
				}
			}

			Uri uri = LogsContract.getPackageLogsUri(packageName);

			String[] projection = new String[] { "_id", LogsContract.TYPE,
					LogsContract.DATE, LogsContract.MESSAGE };

			String selection = "type IN (" + qMarks.toString() + ")";
			String[] selectionArgs = levelStrings
					.toArray(new String[levelStrings.size()]);
			// The LIMIT is added to the sort order string. It caps the result at the 50 newest
			// rows only if the provider passes sortOrder into its SQL.
			String sortOrder = "date DESC LIMIT 50";

			cursorLoader = new CursorLoader(getActivity(), uri, projection,
					selection, selectionArgs, sortOrder);
			break;
		}
		// Any id other than 0 yields null.
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
		swapCursor(loader, result);
	}

	public void swapCursor(Loader<Cursor> loader, Cursor result) {
		switch (loader.getId()) {
		case 0:
			// changeCursor also closes the previous cursor.
			adapter.changeCursor(result);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case 0:
			// Removing the cursor here stops the adapter from reading data that the loader is
			// releasing.
			adapter.changeCursor(null);
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore the package when the arguments lack it.
		outState.putString("packageName", packageName);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_log, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		Set<String> levels = loadLevels(prefs);
		// Every id here must be mapped in messageTypeForId, because a null type would throw on
		// toString.
		int[] levelMenuIds = new int[] { R.id.log_level_allow,
				R.id.log_level_deny, R.id.log_level_error, R.id.log_level_warn,
				R.id.log_level_info, R.id.log_level_debug };
		for (int i = 0; i < levelMenuIds.length; i++) {
			int id = levelMenuIds[i];
			Message.Type type = messageTypeForId(id);
			MenuItem item = menu.findItem(id);
			item.setChecked(levels.contains(type.toString()));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		final int itemId = item.getItemId();
		switch (itemId) {
		case R.id.log_level_allow:
		case R.id.log_level_deny:
		case R.id.log_level_error:
		case R.id.log_level_warn:
		case R.id.log_level_info:
		case R.id.log_level_debug:
			// The checked state is flipped here, and the new state then decides whether the type
			// is added to or removed from the set.
			item.setChecked(!item.isChecked());
			Message.Type type = messageTypeForId(itemId);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			Set<String> levels = loadLevels(prefs);
			if (item.isChecked()) {
				levels.add(type.toString());
			} else {
				levels.remove(type.toString());
			}
			// The set is stored as one joined string; two levels a and b become "a;b" in the set's
			// iteration order. The log is then reloaded with the new filter.
			prefs.edit().putString("log_levels", joinLevels(levels)).apply();
			reloadLog();
			break;
		case R.id.clear_log:
			ClearLogFragment.newInstance(packageName).show(
					getFragmentManager(), "CLEAR_LOG");
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	private String joinLevels(Set<String> levels) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String level : levels) {
			if (!first) {
				sb.append(';');
			} else {
				first = false;
			}
			sb.append(level);
		}
		return sb.toString();
	}

	private Set<String> loadLevels(SharedPreferences prefs) {
		String levels = prefs.getString("log_levels", null);
		String[] items;
		Set<String> result;
		// An unset preference yields the shared defaults. A stored value is split on ';' into a
		// new set, so saved choices replace the defaults entirely.
		if (levels == null) {
			result = defaultLevels;
		} else {
			items = levels.split(";");
			result = new HashSet<String>();
			for (String level : items) {
				result.add(level);
			}
		}
		return result;
	}

	private Message.Type messageTypeForId(int menuId) {
		// Unknown menu ids return null.
		Message.Type type = null;
		switch (menuId) {
		case R.id.log_level_allow:
			type = Message.Type.ALLOW;
			break;
		case R.id.log_level_deny:
			type = Message.Type.DENY;
			break;
		case R.id.log_level_error:
			type = Message.Type.ERROR;
			break;
		case R.id.log_level_warn:
			type = Message.Type.WARNING;
			break;
		case R.id.log_level_info:
			type = Message.Type.INFO;
			break;
		case R.id.log_level_debug:
			type = Message.Type.DEBUG;
			break;
		}
		return type;
	}

	/**
	 * Confirmation dialog displayed to the user when tapping on the clear menu
	 * item.
	 */
	public static class ClearLogFragment extends SherlockDialogFragment {

		public ClearLogFragment() {
		}

		/**
		 * The package name travels in the arguments, so it is still available when the dialog is
		 * recreated.
		 */
		public static ClearLogFragment newInstance(String packageName) {
			Bundle args = new Bundle();
			args.putString("package_name", packageName);
			ClearLogFragment retVal = new ClearLogFragment();
			retVal.setArguments(args);
			return retVal;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.dialog_clear_log_title)
					.setMessage(R.string.dialog_clear_log_message)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new ClearLogConfirmListener(this))
					.setNegativeButton(R.string.cancel,
							new ClearLogCancelListener(this));
			return builder.create();
		}

		final void clearLog() {
			Bundle args = getArguments();
			String packageName = args.getString("package_name");
			ContentResolver resolver = getActivity().getContentResolver();
			Uri uri = LogsContract.getPackageLogsUri(packageName);
			// A null selection with null arguments deletes every log row under the package's URI.
			resolver.delete(uri, null, null); // delete all
		}

	}
}
