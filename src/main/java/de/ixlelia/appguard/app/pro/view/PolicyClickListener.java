/*
 * Forwards a configure-button click, with its row's policy, to the adapter's current
 * PolicyListener, if one is set.
 */
package de.ixlelia.appguard.app.pro.view;

import android.view.View;

import de.ixlelia.appguard.app.pro.model.policy.PolicyAssignment;

class PolicyClickListener implements View.OnClickListener {
	final PolicyAdapter adapter;
	private final PolicyAssignment policy;

	PolicyClickListener(PolicyAdapter adapter, PolicyAssignment policy) {
		this.adapter = adapter;
		this.policy = policy;
	}

	@Override
	public void onClick(View v) {
		if (adapter.listener != null) {
			adapter.listener.onPolicyClick(policy);
		}
	}
}
