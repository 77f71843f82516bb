/*
 * Lists policy assignments from a cursor, grouped under header rows. Whenever the cursor is
 * swapped, rebuildHeaders scans it and records a header at each list position where the group name
 * changes, so list positions mix headers and items. getView, getCount and getItemViewType use that
 * map to tell headers from items and to turn a list position back into a cursor position. Each
 * bound row gets listeners that forward checkbox and configure-button events to the PolicyListener
 * set on the adapter.
 */
package de.ixlelia.appguard.app.pro.view;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.model.policy.PolicyAssignment;
import de.ixlelia.appguard.app.pro.adapters.CursorItemAdapter;

import java.util.Arrays;

class PolicyAdapter extends CursorItemAdapter {
	/**
	 * Maps a list position to a group title. The keys are list positions that count earlier
	 * headers, not cursor positions.
	 */
	private final SparseArray<String> headers = new SparseArray<String>();
	private final String defaultGroupName;

	/**
	 * While false, every policy shows as checked and disabled, and the configure button is hidden.
	 */
	private boolean configurable;

	/**
	 * Package-private so the per-row check and click listeners read whichever listener is current
	 * when an event fires.
	 */
	PolicyListener listener;

	public PolicyAdapter(Context context) {
		super(context, R.layout.item_policy, null, 0);

		defaultGroupName = context.getString(R.string.policy_group_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Item rows are bound from the cursor at their data position; header rows are built by
		// getHeaderView instead.
		return getItemViewType(position) != 0
				? super.getView(toDataPosition(position), convertView, parent)
				: getHeaderView(position, convertView, parent);
	}

	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_policy_header,
					parent, false);
		}

		String name = headers.get(position);
		((TextView) convertView.findViewById(R.id.policy_group_label)).setText(name);
		return convertView;
	}

	@Override
	protected void bindItem(View view, Object item) {
		bindPolicy(view, (PolicyAssignment) item);
	}

	@Override
	protected Object convertCursor(Cursor cursor) {
		return toPolicy(cursor);
	}

	protected void bindPolicy(View view, PolicyAssignment policy) {
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox_policy);
		// The old listener is removed first because setChecked below would otherwise report the
		// programmatic change, possibly for the policy a recycled row showed before.
		checkbox.setOnCheckedChangeListener(null);
		checkbox.setText(policy.getTitle());
		checkbox.setChecked(!configurable || policy.isEnabled());
		checkbox.setEnabled(configurable && policy.isMutable());
		checkbox.setOnCheckedChangeListener(new PolicyCheckListener(this, policy));

		/*
		 * Spacer and configure button are only shown for internet policies
		 * while policies are configurable
		 */
		view.findViewById(R.id.spacer_configure_policy).setVisibility(
				configurable && policy.isInternet() ? View.VISIBLE : View.INVISIBLE);

		View button = view.findViewById(R.id.btn_configure_policy);
		// Same condition as the spacer, written negated; INVISIBLE keeps the row layout stable.
		button.setVisibility(!configurable || !policy.isInternet() ? View.INVISIBLE : View.VISIBLE);
		button.setOnClickListener(new PolicyClickListener(this, policy));
	}

	protected PolicyAssignment toPolicy(Cursor cursor) {
		return PolicyAssignment.fromCursor(mContext, cursor);
	}

	private int toDataPosition(int position) {
		/*
		 * Determine offset of headers before given position to calculate actual
		 * position in cursor
		 */
		int[] keys = new int[headers.size()];
		for (int i = 0; i < headers.size(); i++) {
			keys[i] = headers.keyAt(i);
		}

		Arrays.sort(keys);
		int pos = Arrays.binarySearch(keys, position);
		// For an item position, binarySearch returns minus the insertion point minus one, and the
		// insertion point is the number of headers before that position. For example, with headers
		// at 0 and 3, position 4 gives -3, so the offset is 2 and the cursor position is 2.
		int offset = pos < 0 ? -pos - 1 : pos;

		return position - offset;
	}

	@Override
	public int getItemViewType(int position) {
		if (headers.indexOfKey(position) >= 0) {
			return 0;
		}

		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// Each header adds one row on top of the cursor rows.
		return super.getCount() + headers.size();
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows report as disabled, so the list does not treat them as clickable or
		// selectable.
		return getItemViewType(position) != 0;
	}

	/**
	 * All items generated from items of this adapter will only be (>>enabled<<)
	 * interactive, if policies can be configured by the user.
	 * 
	 * @param configurable
	 */
	public void setConfigurable(boolean configurable) {
		this.configurable = configurable;
		// Existing rows must be rebound because their checked, enabled and visibility states
		// depend on this flag.
		notifyDataSetChanged();
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// Headers are rebuilt before the base class takes the new cursor, so counts and view types
		// already match it when rows are requested again.
		rebuildHeaders(newCursor);

		return super.swapCursor(newCursor);
	}

	private void rebuildHeaders(Cursor cursor) {
		headers.clear();

		if (cursor == null) {
			return;
		}

		/*
		 * Iterate through each available policy and determine group changes.
		 * We're only interested if headers start with a specific position
		 */
		String lastGroup = null;
		int position = 0;

		// Rewinds so the scan starts at the first row, whatever position an earlier reader left
		// the cursor at.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			PolicyAssignment policy = toPolicy(cursor);
			String group = policy.getGroupName();
			if (group == null) {
				group = defaultGroupName;
			}

			if (!group.equals(lastGroup)) {
				// A group change puts a header at the current position and moves the following
				// item down by one. For example, groups A, A, B give header A at 0, items at 1 and
				// 2, header B at 3 and an item at 4. A null group counts as the default group, and
				// a group name that comes back after another group gets a second header.
				headers.put(position++, group);
				lastGroup = group;
			}

			position++;
		}
	}

	public void setListener(PolicyListener listener) {
		this.listener = listener;
	}
}
