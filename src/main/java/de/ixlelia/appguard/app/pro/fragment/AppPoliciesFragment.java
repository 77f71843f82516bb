/*
 * Shows the policy assignments of one package and lets the user switch them on or off or open
 * their settings. Loader 0 reads whether the package is monitored, which turns configuration on or
 * off in the list. Loader 1 fills the list with the package's policies, limited to mutable ones
 * while mutableOnly is set. The options menu flips mutableOnly and restarts loader 1 so the new
 * filter takes effect. Checking a policy writes its enabled flag, then recomputes the package's
 * risk score from the names of all its enabled policies and stores it on the app's row.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.model.policy.PolicyAssignment;
import de.ixlelia.appguard.app.pro.view.PolicyListView;
import de.ixlelia.appguard.app.pro.view.PolicyListener;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.provider.PolicySettingsContract;
import de.ixlelia.appguard.app.pro.security.PermissionScorer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

public class AppPoliciesFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks, PolicyListener {

    private PolicyListView policiesView;
    /**
     * When true, loader 1 selects only rows with mutable=1. Both onCreateLoader and
     * onPrepareOptionsMenu read it, so any change must be followed by restartLoader before the
     * list shows it.
     */
    private boolean mutableOnly;
    /**
     * Used by onPolicyChecked for the re-query and the risk-score update, while the loaders take
     * the name from the arguments bundle instead.
     */
    private String packageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no "mutableOnly" argument the list shows only mutable policies. getArguments() must
        // return a bundle here, so the fragment needs arguments when it is created.
        mutableOnly = getArguments().getBoolean("mutableOnly", true);
        packageName = getArguments().getString("packageName");

        // Without this, onCreateOptionsMenu is never called and neither filter item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        policiesView = new PolicyListView(inflater, container);
        policiesView.setListener(this);

        return policiesView.getView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LoaderManager loaderManager = getLoaderManager();
        // Both loaders get the same arguments bundle. After a configuration change, initLoader
        // reuses an existing loader with the same id rather than querying again.
        loaderManager.initLoader(0, getArguments(), this);
        loaderManager.initLoader(1, getArguments(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only loader 1 hands a cursor to the view, so only that one is cleared. Loader 0's result
        // is read once in handleLoadFinished and not kept.
        switch (loader.getId()) {
            case 1:
                policiesView.setCursor(null);
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        // This local hides the field of the same name, so each loader is tied to its own arguments
        // bundle.
        String packageName = args.getString("packageName");
        switch (id) {
            case 0:
                Uri appUri = AppsContract.getPackageUri(packageName);
                String[] projection = new String[] { AppsContract.MONITORED };
                loader = new CursorLoader(getActivity(), appUri, projection, null, null, null);
                break;

            case 1:
                Uri policiesForPackageUri = PolicySettingsContract.uriForPackage(packageName);
                projection = new String[] {
                        "_id",
                        "appId",
                        "policyId",
                        "policyName",
                        "groupName",
                        "type",
                        "mutable",
                        "enabled"
                };
                // The field is read when the loader is built, so only a loader made after the flag
                // changes uses the new filter.
                String selection = mutableOnly ? "mutable=1" : null;
                // Rows are grouped by groupName. Within a group, mutable policies come first, then
                // higher protectionLevel, then the policy name. protectionLevel is sorted on even
                // though it is not in the projection.
                String sortOrder = "groupName,mutable DESC,protectionLevel DESC,policyName";
                loader = new CursorLoader(getActivity(), policiesForPackageUri, projection, selection, null, sortOrder);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadFinished(loader, (Cursor) data);
    }

    public void handleLoadFinished(Loader loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                policiesView.setCursor(data);
                break;

            case 0:
                // Reads column 0 of the first row, the MONITORED value. Any nonzero value makes
                // the list configurable. A null or empty result leaves the current state as it is.
                if (data != null && data.moveToFirst()) {
                    boolean monitored = data.getInt(0) != 0;
                    policiesView.setConfigurable(monitored);
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_app_policies, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Exactly one of the two items is visible: "show all" while the list is filtered, "hide
        // immutable" while it is not.
        menu.findItem(R.id.show_all_policies).setVisible(mutableOnly);
        menu.findItem(R.id.hide_immutable_policies).setVisible(!mutableOnly);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.show_all_policies:
                mutableOnly = false;
                // restartLoader throws away the old loader so onCreateLoader runs again with the
                // new mutableOnly value. initLoader would keep the old query.
                getLoaderManager().restartLoader(1, getArguments(), this);
                break;

            case R.id.hide_immutable_policies:
                mutableOnly = true;
                getLoaderManager().restartLoader(1, getArguments(), this);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onPolicyClick(PolicyAssignment policy) {
        // createConfigDialog may return null, and then the click does nothing.
        DialogFragment configPolicyFragment = policy.createConfigDialog();
        if (configPolicyFragment != null) {
            configPolicyFragment.show(getFragmentManager(), "configurePolicy");
        }
    }

    @Override
    public void onPolicyChecked(PolicyAssignment policy, boolean checked) {
        // Updates the in-memory assignment at once, before the provider write below.
        policy.setEnabled(checked);
        ContentValues values = new ContentValues();
        values.put("enabled", checked);
        ContentResolver resolver = getActivity().getContentResolver();
        resolver.update(PolicySettingsContract.CONTENT_URI, values, "_id=?", new String[] { String.valueOf(policy.getId())});

        try {
            // This query runs after the update above, so the set of enabled names already includes
            // the change just made. For example, checking a third policy of a package that had two
            // enabled gives three names.
            Cursor cursor = resolver.query(PolicySettingsContract.uriForPackage(packageName), new String[] { "policyName" },
                    "enabled=1", null, null);
            HashSet<String> policyNames = new HashSet<String>();
            while (cursor.moveToNext()) {
                policyNames.add(cursor.getString(0));
            }
            cursor.close();
            InputStream riskScoreStream = getActivity().getApplicationContext().getResources().openRawResource(R.raw.riskscore);
            InputStream permissionsStream = getActivity().getApplicationContext().getResources().openRawResource(R.raw.permissions);
            // A new scorer is built from two raw resources on every check. computeScore gets the
            // set of enabled policy names, and its double result is stored as RISK_SCORE on the
            // package's app row.
            PermissionScorer permissionScorer = new PermissionScorer(riskScoreStream, permissionsStream);
            double riskScore = permissionScorer.computeScore(policyNames);
            ContentValues riskScoreValues = new ContentValues();
            riskScoreValues.put(AppsContract.RISK_SCORE, riskScore);
            resolver.update(AppsContract.getPackageUri(packageName), riskScoreValues, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
