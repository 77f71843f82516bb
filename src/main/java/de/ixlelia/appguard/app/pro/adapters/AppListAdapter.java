/*
 * Shows installed apps in a list whose rows come from a database cursor. Each bind turns the
 * current cursor row into an AppInfo through toApp. bindApp then fills the item_app layout with
 * the name, the icon loaded through the context's package manager, the version, the monitored
 * badge, the dangerous and normal permission counts and the risk score.
 */
package de.ixlelia.appguard.app.pro.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.model.AppInfo;
import de.ixlelia.appguard.app.pro.security.GrayscaleFilter;
import de.ixlelia.appguard.app.pro.widget.RiskScoreView;

public class AppListAdapter extends CursorItemAdapter {

  private final PackageManager packageManager;

  public AppListAdapter(Context context) {
    // No cursor is given at first, so the list stays empty until a cursor is swapped or changed
    // in; flags 0 turns off automatic requery and content observation.
    super(context, R.layout.item_app, null, 0);
    packageManager = context.getPackageManager();
  }

  @Override protected void bindItem(View view, Object item) {
    bindApp(view, (AppInfo) item);
  }

  @Override protected Object convertCursor(Cursor cursor) {
    return toApp(cursor);
  }

  protected void bindApp(View view, AppInfo app) {
    ((TextView) view.findViewById(R.id.app_name)).setText(app.getApplicationName());
    ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon(packageManager));
    ((TextView) view.findViewById(R.id.app_version)).setText(app.getVersionName());
    ImageView monitored = ((ImageView) view.findViewById(R.id.app_monitored));
    // The filter and the visibility are both reset on every bind, so a recycled row never keeps
    // the previous app's state. An app that is not monitored shows the badge in gray.
    monitored.setColorFilter(app.isMonitored() ? null : GrayscaleFilter.GRAYSCALE_FILTER);
    monitored.setVisibility(View.VISIBLE);
    ((TextView) view.findViewById(R.id.num_dangerous_permissions)).setText(String.valueOf(app.getDangerous()));
    ((TextView) view.findViewById(R.id.num_normal_permissions)).setText(String.valueOf(app.getNormal()));
    ((RiskScoreView) view.findViewById(R.id.risk_score)).setRiskScore(app.getRiskScore());
  }

  /**
   * Binding and getItem both reach this through convertCursor, so overriding it changes what every
   * row turns into.
   */
  protected AppInfo toApp(Cursor cursor) {
    return AppInfo.fromCursor(cursor);
  }

}
