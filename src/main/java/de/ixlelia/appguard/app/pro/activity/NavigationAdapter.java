/*
 * Backs the action bar dropdown: each NavigationItem is shown with its toString() text in text1,
 * and its id serves as the app list filter.
 */
package de.ixlelia.appguard.app.pro.activity;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.ixlelia.appguard.app.pro.R;

class NavigationAdapter extends ArrayAdapter<NavigationItem> {
    public NavigationAdapter(Context context)
    {
        super(context, R.layout.sherlock_spinner_dropdown_item, android.R.id.text1);
    }

    public int findPositionByFilter(int filter)
    {
        // Returns the first position whose id equals filter, or -1 if no item matches or the
        // adapter is empty.
        int position = -1;
        for (int i = 0; i < getCount(); ++i) {
            NavigationItem item = getItem(i);
            if (item.id == filter) {
                position = i;
                break;
            } else {
                position = -1;
            }
        }

        return position;
    }

    public int getFilterAt(int position)
    {
        return getItem(position).id;
    }
}
