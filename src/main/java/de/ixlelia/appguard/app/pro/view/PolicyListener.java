/*
 * Callbacks for a policy row's configure button and for its checkbox state changes.
 */
package de.ixlelia.appguard.app.pro.view;

import de.ixlelia.appguard.app.pro.model.policy.PolicyAssignment;

public interface PolicyListener {
	void onPolicyClick(PolicyAssignment policy);
	void onPolicyChecked(PolicyAssignment policy, boolean state);
}
