/*
 * Pairs a filter id with its label. toString returns the label because list adapters such as
 * ArrayAdapter display an item's toString.
 */
package de.ixlelia.appguard.app.pro.activity;

/**
 * One entry of the app list's dropdown: an app filter id and the label the dropdown shows.
 */
class NavigationItem {
    final int id;
    private final String label;

    NavigationItem(int id, String label) {
        this.id = id;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
