/*
 * Forwards a row checkbox change, together with the policy bound to that row, to the adapter's
 * current PolicyListener; nothing happens if none is set.
 */
package de.ixlelia.appguard.app.pro.view;

import android.widget.CompoundButton;

import de.ixlelia.appguard.app.pro.model.policy.PolicyAssignment;

class PolicyCheckListener implements CompoundButton.OnCheckedChangeListener {
	final PolicyAdapter adapter;
	private final PolicyAssignment policy;

	PolicyCheckListener(PolicyAdapter adapter, PolicyAssignment policy) {
		this.adapter = adapter;
		this.policy = policy;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (adapter.listener != null) {
			adapter.listener.onPolicyChecked(policy, isChecked);
		}
	}
}
