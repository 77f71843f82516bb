package de.ixlelia.appguard.app.pro.view;

import android.view.View;

import de.ixlelia.appguard.app.pro.model.policy.PolicyAssignment;

/**
 * Passes configure button clicks for one policy on to the adapter's listener, if one is set.
 */
class PolicyClickListener implements View.OnClickListener {
	final PolicyAdapter outer;
	private final PolicyAssignment policy;

	PolicyClickListener(PolicyAdapter outer, PolicyAssignment policy) {
		this.outer = outer;
		this.policy = policy;
	}

	@Override
	public void onClick(View v) {
		if (outer.listener != null) {
			outer.listener.onPolicyClick(policy);
		}
	}
}
