/*
 * Binds log rows to list items: each row's entry type selects an icon, its stored time is
 * formatted with the default locale format, and its message is shown as text. The list is drawn
 * newest row first by flipping positions before the base adapter binds them.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.srt.appguard.monitor.log.Message.Type;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.provider.LogsContract;

import java.text.DateFormat;
import java.util.Date;

final class LogCursorAdapter extends ResourceCursorAdapter {

    final LogFragment fragment;

    LogCursorAdapter(LogFragment fragment, Context context, int layout, Cursor c) {
        // Automatic requery is off, so fresh data must come from a new or swapped cursor.
        super(context, layout, c, false);
        this.fragment = fragment;
    }

    /**
     * Display list items in reverse order.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Mirrors positions over the cursor: with 5 rows, list position 0 binds cursor row 4 and
        // position 4 binds row 0.
        return super.getView(getCount() - position - 1, convertView, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The type column must hold an exact Message.Type constant name, or valueOf throws
        // IllegalArgumentException.
        Type type = Type.valueOf(cursor.getString(cursor.getColumnIndex(LogsContract.TYPE)));
        // The date column is read as milliseconds since the epoch, the unit Date(long) expects.
        Date date = new Date(cursor.getLong(cursor.getColumnIndex(LogsContract.DATE)));
        String message = cursor.getString(cursor.getColumnIndex(LogsContract.MESSAGE));

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        switch (type) {
            case WARNING:
                icon.setImageResource(R.drawable.ic_log_warn);
                break;
            case ERROR:
                icon.setImageResource(R.drawable.ic_log_error);
                break;
            case DEBUG:
                icon.setImageResource(R.drawable.ic_log_info);
                break;
            case ALLOW:
                icon.setImageResource(R.drawable.ic_log_granted);
                break;
            case DENY:
                icon.setImageResource(R.drawable.ic_log_denied);
                break;
            // DEBUG and any type not listed above share the info icon.
            default:
                icon.setImageResource(R.drawable.ic_log_info);
        }

        ((TextView) view.findViewById(R.id.date)).setText(DateFormat.getInstance().format(date));
        ((TextView) view.findViewById(R.id.message)).setText(message);
    }
}
