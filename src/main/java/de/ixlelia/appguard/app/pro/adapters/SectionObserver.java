/*
 * Forwards change and invalidation events from a section's adapter to the SectionedListAdapter
 * that registered it, which tells its own observers.
 */
package de.ixlelia.appguard.app.pro.adapters;

import android.database.DataSetObserver;

class SectionObserver extends DataSetObserver {

  final SectionedListAdapter adapter;

  SectionObserver(SectionedListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public void onChanged() {
    adapter.dispatchDataSetChanged();
  }

  @Override public void onInvalidated() {
    adapter.dispatchDataSetInvalidated();
  }

}
