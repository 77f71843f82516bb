/*
 * Host rule states, stored by constant name; a null state is shown as DEFAULT.
 */
package de.ixlelia.appguard.app.pro.provider;

public enum PolicyDecision {
    DEFAULT,
    DENIED,
    ALLOWED
}
