/*
 * Binds each row of a hosts cursor to a list item. The row's host name is written into the host
 * text view, and its stored state picks the icon drawn to the left of that name.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.TextView;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.provider.HostsContract;
import de.ixlelia.appguard.app.pro.provider.PolicyDecision;

/**
 * Shows each host on a {@link de.ixlelia.appguard.app.pro.R.id#host} text view with an icon for its state.
 */
class HostListAdapter extends ResourceCursorAdapter {

    final InternetPermissionConfigFragment fragment;

    HostListAdapter(InternetPermissionConfigFragment fragment, Context context, int layout, Cursor cursor, boolean autoRequery) {
        super(context, layout, cursor, autoRequery);
        this.fragment = fragment;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String hostName = cursor.getString(cursor.getColumnIndex(HostsContract.HOST));
        // The state column holds a PolicyDecision constant name or null; a null state is drawn
        // with the DEFAULT icon.
        String decision = cursor.getString(cursor.getColumnIndex(HostsContract.STATE));
        TextView host = (TextView) view.findViewById(R.id.host);
        host.setText(hostName);

        // valueOf throws IllegalArgumentException for any text that is not exactly one of the
        // three constant names. All three constants are handled, so every bound row gets an icon;
        // the zeros leave the top, right and bottom drawables empty.
        switch (decision != null ? PolicyDecision.valueOf(decision) : PolicyDecision.DEFAULT) {
            case DEFAULT:
                host.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_host_default, 0, 0, 0);
                break;
            case DENIED:
                host.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_host_disallowed, 0, 0, 0);
                break;
            case ALLOWED:
                host.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_host_allowed, 0, 0, 0);
                break;
        }
    }
}
