/*
 * Keeps a checked flag and turns it into the checked drawable state. setChecked and toggle
 * therefore refresh the drawable state, so a background selector can react.
 */
package de.ixlelia.appguard.app.pro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A list row that the list checks in its choice mode, as it does every Checkable row on every
 * SDK; its drawable state carries the checked state, so its background can show it.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked;

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// Without this refresh, the background would keep its old state until some other change
		// redraws it.
		refreshDrawableState();
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved because mergeDrawableStates writes into the given array and
		// needs room for the checked state.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		return checked ? mergeDrawableStates(state, CHECKED_STATE_SET) : state;
	}
}
