/*
 * Lets cursor-backed list adapters work with model objects: getItem and bindView both pass the
 * positioned cursor row through convertCursor, so subclasses bind and return objects rather than
 * raw cursors.
 */
package de.ixlelia.appguard.app.pro.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;

public abstract class CursorItemAdapter extends ResourceCursorAdapter {

  public CursorItemAdapter(Context context, int layout, Cursor cursor, int flags) {
    super(context, layout, cursor, flags);
  }

  @Override public Object getItem(int position) {
    return convertCursor((Cursor) super.getItem(position));
  }

  @Override public void bindView(View view, Context context, Cursor cursor) {
    bindItem(view, convertCursor(cursor));
  }

  protected abstract void bindItem(View view, Object item);

  protected abstract Object convertCursor(Cursor cursor);

}
