/*
 * Callback contract that receives a single boolean checked state; each implementer decides what
 * the toggle does.
 */
package de.ixlelia.appguard.app.pro.fragment;

public interface OnToggleListener {
    void onToggle(boolean checked);
}
