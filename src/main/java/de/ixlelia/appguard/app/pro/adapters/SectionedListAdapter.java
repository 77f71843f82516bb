/*
 * addSection stores each caption as a header row for a SimpleAdapter and keys the adapter by
 * caption in insertion order. It also subscribes one shared SectionObserver, so inner changes
 * reach this adapter's observers. The position lookups walk the sections in that order,
 * subtracting each non-empty section's size (its rows plus one header) until the position falls
 * inside one.
 */
package de.ixlelia.appguard.app.pro.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import de.ixlelia.appguard.app.pro.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Combines several adapters into one list. Each non-empty section occupies one header row
 * followed by the rows of its adapter; empty sections are skipped entirely.
 */
public class SectionedListAdapter extends BaseAdapter {

  private final Context context;

  /**
   * Insertion order fixes the display order, and the caption itself is returned as the header
   * row's item.
   */
  private final Map<String, Adapter> sections;
  private final List headers;
  private final SimpleAdapter headerAdapter;
  private final DataSetObserver observer;

  public SectionedListAdapter(Context context) {
    this.context = context;
    this.sections = new LinkedHashMap<String, Adapter>();
    this.headers = new LinkedList();
    this.headerAdapter =
        new SimpleAdapter(context, headers, R.layout.item_category, new String[] {"title"},
            new int[] {R.id.title});
    this.observer = new SectionObserver(this);
  }

  /**
   * This calls the base notify, not the override below, so an event coming up from an inner
   * adapter is not pushed back down into the inner adapters.
   */
  final void dispatchDataSetChanged() {
    super.notifyDataSetChanged();
  }

  public void dispatchDataSetInvalidated() {
    super.notifyDataSetInvalidated();
  }

  public void addSection(int captionResId, Adapter adapter) {
    addSection(context.getResources().getString(captionResId), adapter);
  }

  public void addSection(String caption, Adapter adapter) {
    final Map section = new HashMap();
    section.put("title", caption);
    headers.add(section);
    adapter.registerDataSetObserver(observer);
    sections.put(caption, adapter);
  }

  /**
   * Take section A with 2 rows, B empty and C with 1 row: position 4 passes A (size 3, position
   * becomes 1), skips B and lands on C's row 0.
   */
  public Object getItem(int position) {
    for (String key : sections.keySet()) {
      final Adapter adapter = sections.get(key);
      final int size = adapter.getCount() + 1;
      if (size == 1) continue;
      if (position == 0) return key;
      if (position < size) return adapter.getItem(position - 1);
      position -= size;
    }
    return null;
  }

  public int getCount() {
    int total = 0;
    for (Adapter adapter : sections.values()) {
      final int size = adapter.getCount() + 1;
      total += size > 1 ? size : 0;
    }
    return total;
  }

  /**
   * Type 0 is the header, and each section gets its own block of types, counted even when empty.
   * Sections with 2 and 1 types give 4 in all.
   */
  public int getViewTypeCount() {
    int total = 1;
    for (Adapter adapter : sections.values()) total += adapter.getViewTypeCount();
    return total;
  }

  public int getItemViewType(int position) {
    int type = 1;
    for (String key : sections.keySet()) {
      final Adapter adapter = sections.get(key);
      final int size = adapter.getCount() + 1;
      // An empty section keeps its types, so the later sections' types do not shift.
      if (size == 1) { type += adapter.getViewTypeCount(); continue; }
      if (position == 0) return 0;
      // In that example, a row of the second section with inner type 0 gets 1 + 2 + 0 = 3.
      if (position < size) return type + adapter.getItemViewType(position - 1);
      position -= size;
      type += adapter.getViewTypeCount();
    }
    return -1;
  }

  public boolean isEnabled(int position) {
    for (String key : sections.keySet()) {
      final Adapter adapter = sections.get(key);
      final int size = adapter.getCount() + 1;
      if (size == 1) continue;
      // Header rows cannot be selected or clicked, and rows of adapters that are not a BaseAdapter
      // count as enabled.
      if (position == 0) return false;
      if (position < size) {
        return adapter instanceof BaseAdapter
            ? ((BaseAdapter) adapter).isEnabled(position - 1) : true;
      }
      position -= size;
    }
    return true;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    // Header rows are indexed over all sections, including empty ones.
    int categoryIndex = 0;
    for (String key : sections.keySet()) {
      final Adapter adapter = sections.get(key);
      final int size = adapter.getCount() + 1;
      if (size == 1) { categoryIndex++; continue; }
      if (position == 0) return headerAdapter.getView(categoryIndex, convertView, parent);
      if (position < size) return adapter.getView(position - 1, convertView, parent);
      position -= size;
      categoryIndex++;
    }
    return null;
  }

  /**
   * Ids are plain positions, so a row's id changes whenever rows above it are added or removed.
   */
  @Override public long getItemId(int position) {
    return position;
  }

  /**
   * Each inner notify also comes back through the shared observer, so this adapter's observers are
   * told once more per BaseAdapter section.
   */
  @Override public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    headerAdapter.notifyDataSetChanged();
    for (Adapter adapter : sections.values()) {
      if (adapter instanceof BaseAdapter) {
        ((BaseAdapter) adapter).notifyDataSetChanged();
      }
    }
  }

  @Override public void notifyDataSetInvalidated() {
    super.notifyDataSetInvalidated();
    headerAdapter.notifyDataSetInvalidated();
    for (Adapter adapter : sections.values()) {
      if (adapter instanceof BaseAdapter) {
        ((BaseAdapter) adapter).notifyDataSetInvalidated();
      }
    }
  }

}
