package de.ixlelia.appguard.app.pro.view;

/**
 * Common base of the view classes in this package.
 */
public abstract class BaseView {}
