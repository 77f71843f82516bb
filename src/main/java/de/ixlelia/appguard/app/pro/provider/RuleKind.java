/*
 * Two rule kinds, PERMISSION and CUSTOM, declared as plain enum constants.
 */
package de.ixlelia.appguard.app.pro.provider;

public enum RuleKind {
    PERMISSION,
    CUSTOM
}
