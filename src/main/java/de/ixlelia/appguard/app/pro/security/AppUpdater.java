package de.ixlelia.appguard.app.pro.security;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.srt.appguard.monitor.policy.Policy;
import com.srt.appguard.monitor.policy.PolicyFactory;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.provider.PoliciesContract;
import de.ixlelia.appguard.app.pro.provider.PolicySettingsContract;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Class that is responsible for creating and updating database entries for
 * installed applications.
 * 
 * 
 */
public class AppUpdater {

	/**
	 * Every permission covered by some policy. syncPolicies uses this set to mark a policy row as
	 * mutable.
	 */
	private static final Set<String> monitoredPermissions = new HashSet<String>();
	static {
		for (Policy policy : PolicyFactory.getPolicies()) {
			for (String perm : policy.getPermissions()) {
				monitoredPermissions.add(perm);
			}
		}
	}

	private final CertificateManager monitorChecker;
	private final ContentResolver resolver;
	private final PackageManager packageManager;
	private final PermissionScorer riskScorer;
	private final String packageName;

	public AppUpdater(Context ctx) throws IOException {
		packageName = ctx.getPackageName();
		resolver = ctx.getContentResolver();
		monitorChecker = CertificateManager.getInstance(ctx);
		packageManager = ctx.getPackageManager();
		// Both raw resources are handed to the scorer; the IOException declared by this
		// constructor comes from building it.
		riskScorer = new PermissionScorer(ctx.getResources().openRawResource(
				R.raw.riskscore), ctx.getResources().openRawResource(
				R.raw.permissions));
	}

	/**
	 * Monitored apps are scored by the names of their enabled policies, others by their requested
	 * permissions. A package that is no longer installed is skipped without updating.
	 */
	public void updateMonitored(String packageName, boolean monitored) {
		try {
			double riskScore;
			if (monitored) {
				riskScore = computeRiskFromPolicies(packageName);
			} else {
				PackageInfo packageInfo = packageManager.getPackageInfo(
						packageName, PackageManager.GET_PERMISSIONS);
				riskScore = computeRiskFromPermissions(packageInfo.requestedPermissions);
			}
			ContentValues values = new ContentValues();
			values.put("monitored", monitored);
			values.put("riskScore", riskScore);
			resolver.update(AppsContract.getPackageUri(packageName), values,
					null, null);
		} catch (PackageManager.NameNotFoundException e) {
			/* the app may have been uninstalled in the meantime */
			e.printStackTrace();
		}
	}

	/**
	 * Updates or creates the record for a single application.
	 * 
	 * @param packageName
	 */
	public void updateApp(String packageName) {
		try {
			PackageInfo packageInfo = getPackageInfo(packageName);
			// System apps, this app and Google Play services never get a row.
			if (!isSystemOrSelf(packageInfo.applicationInfo)) {
				/* query ...should return exactly one or zero */
				Cursor cursor = resolver.query(
						AppsContract.getPackageUri(packageName),
						new String[] { "_id" }, null, null, null);
				// moveToFirst is false when no row exists for the package, which selects insert
				// instead of update.
				boolean exists = cursor.moveToFirst();
				if (exists) {
					ContentValues values = buildAppValues(packageInfo, exists);
					long appId = cursor.getLong(0);
					resolver.update(AppsContract.getAppUri(appId), values, null,
							null);
				} else {
					ContentValues values = buildAppValues(packageInfo, exists);
					resolver.insert(AppsContract.appsUri, values);
				}
				cursor.close();
				Set<PackageInfo> installedApps = new HashSet<PackageInfo>();
				installedApps.add(packageInfo);
				// deleteUnlisted is false because installedApps holds only this package; deleting
				// unmatched policies here would remove the policies of every other app.
				syncPolicies(installedApps, new EntryCache(resolver), false);
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				// A fresh cache is read after the earlier batches so it sees the app row and
				// policy rows just inserted. Otherwise addPolicyLinkOperations would find no app
				// record and add nothing.
				addPolicyLinkOperations(operations, new EntryCache(resolver), packageInfo);
				try {
					resolver.applyBatch(
							"de.ixlelia.appguard.app.pro.provider.AppProvider",
							operations);
				} catch (RemoteException e) {
					Log.e(AppUpdater.class.getSimpleName(),
							"Error while updating database", e);
				} catch (OperationApplicationException e) {
					Log.e(AppUpdater.class.getSimpleName(),
							"Error while updating database", e);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(AppUpdater.class.getSimpleName(), "Unknown package "
					+ packageName);
		}
	}

	/**
	 * Updates the entries of installed applications in the database.
	 */
	public void updateDatabase() {
		// The order matters: links need the row ids of apps and policies, so those tables are
		// synced first, and the link pass uses a cache read after both batches.
		long start = System.currentTimeMillis();
		Set<PackageInfo> installedApps = getUserPackages();
		EntryCache cache = new EntryCache(resolver);
		syncAppRows(installedApps, cache);
		syncPolicies(installedApps, cache, true);
		applyAppPolicyLinks(installedApps, new EntryCache(resolver));
		long end = System.currentTimeMillis();
		Log.d(AppUpdater.class.getSimpleName(),
				"Database update took " + (end - start) + " ms");
	}

	/**
	 * Ensures that every installed app has up to date entries in the apps table
	 * and no uninstalled apps are still in the apps table.
	 */
	private void syncAppRows(Set<PackageInfo> installedApps, EntryCache cache) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		/*
		 * delete all apps that are no longer installed or add new or modified
		 * apps
		 */
		String[] keptIds = new String[installedApps.size()];
		/*
		 * maps the index of a selection argument of the delete operation to the
		 * index of the insert operation whose result fills it
		 */
		Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
		int i = 0;
		for (PackageInfo packageInfo : installedApps) {
			AppRecord record = cache.getApp(packageInfo.packageName);
			/*
			 * add new app or modified apps and obtain for each app row id if it
			 * is allready present
			 */
			if (record == null
					|| packageInfo.lastUpdateTime > record.lastUpdated) {
				// Each app gets at most one operation: an update when its package was updated
				// since the stored lastUpdated, an insert when no row exists, none otherwise.
				ContentProviderOperation operation;
				if (record != null) {
					ContentValues values = buildAppValues(packageInfo, true);
					operation = ContentProviderOperation
							.newUpdate(AppsContract.getAppUri(record.rowId))
							.withValues(values).build();
					operations.add(operation);
				} else {
					ContentValues values = buildAppValues(packageInfo, false);
					indexMap.put(i, operations.size());
					operation = ContentProviderOperation
							.newInsert(AppsContract.appsUri).withValues(values)
							.build();
					operations.add(operation);
				}
			}
			if (record != null) {
				keptIds[i] = String.valueOf(record.rowId);
			}
			i++;
		}
		/* delete all rows with unknown ids */
		ContentProviderOperation.Builder deleteAppsBuilder = ContentProviderOperation
				.newDelete(AppsContract.appsUri);
		// Example: apps with ids 4 and 7 plus one new app inserted as operation 0 give "_id NOT IN
		// (?,?,?)" with arguments 4, the new id, and 7. Every row not belonging to an installed
		// app is deleted.
		deleteAppsBuilder.withSelection("_id NOT IN ("
				+ placeholders(keptIds.length) + ")", keptIds);
		/* so not all rows are deleted, set back references */
		for (Map.Entry<Integer, Integer> entry : indexMap.entrySet()) {
			// The key is the selection argument index and the value is the index of the insert
			// operation whose resulting id fills it.
			deleteAppsBuilder.withSelectionBackReference(entry.getKey(),
					entry.getValue());
		}
		operations.add(deleteAppsBuilder.build());
		try {
			resolver.applyBatch(
					"de.ixlelia.appguard.app.pro.provider.AppProvider",
					operations);
		} catch (RemoteException e) {
			Log.e(AppUpdater.class.getSimpleName(),
					"Error while updating database", e);
		} catch (OperationApplicationException e) {
			Log.e(AppUpdater.class.getSimpleName(),
					"Error while updating database", e);
		}
	}

	/**
	 * Builds the content values object that can be used to create a new or
	 * update an existing record in the apps table.
	 */
	public ContentValues buildAppValues(PackageInfo packageInfo, boolean exists) {
		// packageName is set only on insert, so an update never changes the key of an existing
		// row.
		ContentValues values = new ContentValues();
		if (!exists) {
			values.put("packageName", packageInfo.packageName);
		}
		double riskScore;
		// Policy-based risk requires a stored row that is already marked monitored, so a new row
		// is always scored by permissions.
		if (exists && isMonitored(packageInfo.packageName)) {
			riskScore = computeRiskFromPolicies(packageInfo.packageName);
		} else {
			riskScore = computeRiskFromPermissions(packageInfo.requestedPermissions);
		}
		values.put("applicationName", packageInfo.applicationInfo
				.loadLabel(packageManager).toString());
		values.put("versionName", packageInfo.versionName);
		values.put("versionCode", packageInfo.versionCode);
		values.put("lastUpdated", packageInfo.lastUpdateTime);
		// The monitored column is recomputed from the signatures on every write. It can therefore
		// differ from the stored flag used above for the risk score.
		values.put("monitored",
				monitorChecker.hasTrustedSignature(packageInfo.signatures));
		values.put("riskScore", riskScore);
		return values;
	}

	/**
	 * 
	 * @param packageName
	 * @return true if the app with the given package name is marked as
	 *         monitored and false otherwise
	 */
	private boolean isMonitored(String packageName) {
		// A package without a row counts as not monitored.
		Cursor cursor = resolver.query(AppsContract.getPackageUri(packageName),
				new String[] { "monitored" }, null, null, null);
		boolean result;
		if (cursor.moveToFirst()) {
			result = cursor.getInt(0) != 0;
		} else {
			result = false;
		}
		cursor.close();
		return result;
	}

	private double computeRiskFromPermissions(String[] reqPermissions) {
		// requestedPermissions is null for a package requesting none, which scores an empty set.
		Set<String> requestedPermissions = new HashSet<String>();
		if (reqPermissions != null) {
			for (String perm : reqPermissions) {
				requestedPermissions.add(perm);
			}
		}
		return riskScorer.computeScore(requestedPermissions);
	}

	private double computeRiskFromPolicies(String packageName) {
		// Policy names equal permission names (syncPolicies inserts policyName as the permission
		// name), so the same scorer handles both.
		Cursor cursor = resolver.query(
				PolicySettingsContract.uriForPackage(packageName),
				new String[] { "policyName" },
				"enabled=1", null, null);
		Set<String> enabledPolicies = new HashSet<String>();
		while (cursor.moveToNext()) {
			enabledPolicies.add(cursor.getString(0));
		}
		cursor.close();
		return riskScorer.computeScore(enabledPolicies);
	}

	/**
	 * Returns a set of all installed packages that are neither system apps,
	 * this app itself nor Google Play services.
	 */
	private Set<PackageInfo> getUserPackages() {
		Set<PackageInfo> packages = new HashSet<PackageInfo>();
		List<ApplicationInfo> applications = packageManager
				.getInstalledApplications(0);
		for (ApplicationInfo appInfo : applications) {
			if (!isSystemOrSelf(appInfo)) {
				try {
					PackageInfo packageInfo = getPackageInfo(appInfo.packageName);
					packages.add(packageInfo);
				} catch (PackageManager.NameNotFoundException e) {
					// The package was listed a moment earlier, so this only happens when it is
					// uninstalled in between. It is then left out of the set.
					Log.wtf(AppUpdater.class.getSimpleName(),
							"Package " + appInfo.packageName
									+ " not found. But it existed seconds ago!");
				}
			}
		}
		return packages;
	}

	/**
	 * Returns true if the given application info object describes a system
	 * app, the currently running app package or Google Play services.
	 * 
	 * @param info
	 */
	private boolean isSystemOrSelf(ApplicationInfo info) {
		return ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				|| info.packageName.equals(packageName)
				|| info.packageName.equals("com.google.android.gms");
	}

	/**
	 * Helper method that retrieves the package info object of the given
	 * application package name including its requested permissions and
	 * signatures.
	 * 
	 * @param packageName
	 * @throws NameNotFoundException
	 *             if the application is not installed on the device
	 */
	private PackageInfo getPackageInfo(String packageName)
			throws PackageManager.NameNotFoundException {
		// Signatures feed the monitored check and permissions feed the risk score in
		// buildAppValues.
		return packageManager.getPackageInfo(packageName,
				PackageManager.GET_PERMISSIONS
						| PackageManager.GET_SIGNATURES);
	}

	/**
	 * Creates or updates an entry in the policies table for every permission
	 * requested by the given packages. If deleteUnlisted is true, policies that are not
	 * among these permissions are removed as well.
	 * 
	 * @param installedApps
	 * @param cache
	 * @param deleteUnlisted
	 */
	private void syncPolicies(Set<PackageInfo> installedApps, EntryCache cache,
			boolean deleteUnlisted) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		/*
		 * delete policies with non handled permission names or update or create
		 * if policy names in the database
		 */
		Set<PermissionEntry> policyEntries = buildPermissionEntries(installedApps);
		String[] keptIds = new String[policyEntries.size()];
		/*
		 * maps the index of a selection argument of the delete operation to the
		 * index of the insert operation whose result fills it
		 */
		Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
		int i = 0;
		// Every entry gets exactly one update or insert, so after apply-time back references every
		// keptIds slot holds an id.
		for (PermissionEntry entry : policyEntries) {
			ContentValues values = new ContentValues();
			values.put("groupName", entry.groupName);
			values.put("protectionLevel", entry.protectionLevel);
			values.put("type", entry.type.toString());
			values.put("mutable",
					monitoredPermissions.contains(entry.permissionName));

			PolicyEntry policyEntry = cache.getPolicy(entry.permissionName);
			ContentProviderOperation operation;
			if (policyEntry != null) {
				operation = ContentProviderOperation
						.newUpdate(
								PoliciesContract.getPolicyUri(policyEntry.rowId))
						.withValues(values).build();
				operations.add(operation);
			} else {
				// Records which keptIds slot the insert's resulting row id fills.
				indexMap.put(i, operations.size());
				values.put("policyName", entry.permissionName);
				operation = ContentProviderOperation
						.newInsert(PoliciesContract.policiesUri)
						.withValues(values).build();
				operations.add(operation);
			}
			if (policyEntry != null) {
				keptIds[i] = String.valueOf(policyEntry.rowId);
			}
			i++;
		}
		/* delete all rows with invalid permission names */
		if (deleteUnlisted) {
			ContentProviderOperation.Builder deletePolicyBuilder = ContentProviderOperation
					.newDelete(PoliciesContract.policiesUri);
			deletePolicyBuilder.withSelection("_id NOT IN ("
					+ placeholders(keptIds.length) + ")", keptIds);
			/* so not all rows are deleted, set back references */
			for (Map.Entry<Integer, Integer> entry : indexMap.entrySet()) {
				deletePolicyBuilder.withSelectionBackReference(entry.getKey(),
						entry.getValue());
			}
			operations.add(deletePolicyBuilder.build());
		}
		try {
			resolver.applyBatch(
					"de.ixlelia.appguard.app.pro.provider.AppProvider",
					operations);
		} catch (RemoteException e) {
			Log.e(AppUpdater.class.getSimpleName(),
					"Error while updating database", e);
		} catch (OperationApplicationException e) {
			Log.e(AppUpdater.class.getSimpleName(),
					"Error while updating database", e);
		}
	}

	/**
	 * Collects all {@link PermissionEntry} objects for all given packages.
	 * 
	 * @param installedApps
	 */
	public Set<PermissionEntry> buildPermissionEntries(
			Set<PackageInfo> installedApps) {
		Set<String> allPermissions = new HashSet<String>();
		for (PackageInfo info : installedApps) {
			if (info.requestedPermissions != null)
				for (String permission : info.requestedPermissions) {
					allPermissions.add(permission);
				}
		}
		Set<PermissionEntry> policyEntries = new HashSet<PermissionEntry>();
		// This permission is always present even if no app requests it. It is added with
		// RuleKind.CUSTOM and protection level 1.
		policyEntries.add(new PermissionEntry(
				"appguard.permission.ACCESS_MEDIA_STORAGE",
				"appguard.permission-group.APPGUARD",
				1));
		for (String permission : allPermissions) {
			PermissionInfo permissionInfo;
			try {
				// Only permissions the platform knows get an entry. Requested but undeclared
				// permissions get no policy row and therefore no links.
				permissionInfo = packageManager.getPermissionInfo(permission, 0);
				policyEntries.add(new PermissionEntry(permissionInfo));
			} catch (PackageManager.NameNotFoundException e) {
				/* permissions that are not declared are skipped */
			}

		}
		return policyEntries;
	}

	/**
	 * Links every given application with the policies of the permissions it
	 * requests and removes links to other policies.
	 * 
	 * @param installedApps
	 * @param cache
	 */
	private void applyAppPolicyLinks(Set<PackageInfo> installedApps,
			EntryCache cache) {
		// Link operations for all apps run as one batch.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (PackageInfo packageInfo : installedApps) {
			addPolicyLinkOperations(operations, cache, packageInfo);
		}
		try {
			resolver.applyBatch(
					"de.ixlelia.appguard.app.pro.provider.AppProvider",
					operations);
		} catch (RemoteException e) {
			Log.e(AppUpdater.class.getSimpleName(),
					"Error while updating database", e);
		} catch (OperationApplicationException e) {
			Log.e(AppUpdater.class.getSimpleName(),
					"Error while updating database", e);
		}
	}

	private Set<String> getRequestedPermissionNames(PackageInfo packageInfo) {
		Set<String> requestedPermissions = new HashSet<String>();
		// Every app is linked to this permission whether or not it requests it.
		requestedPermissions.add("appguard.permission.ACCESS_MEDIA_STORAGE");
		if (packageInfo.requestedPermissions != null) {
			for (String permission : packageInfo.requestedPermissions) {
				requestedPermissions.add(permission);
			}
		}
		return requestedPermissions;
	}

	private void addPolicyLinkOperations(
			ArrayList<ContentProviderOperation> operations, EntryCache cache,
			PackageInfo packageInfo) {

		// No operations are added for an app without a row in the cache.
		AppRecord appRecord = cache.getApp(packageInfo.packageName);
		if (appRecord == null)
			return;
		Set<String> requestedPermissions = getRequestedPermissionNames(packageInfo);
		/*
		 * collect row ids of all still existing rows that link an policy to the
		 * app and delete the rest
		 */
		String[] keptIds = new String[requestedPermissions.size()];
		/*
		 * maps the index of a selection argument of the delete operation to the
		 * index of the insert operation whose result fills it
		 */
		Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
		int i = 0;
		// Permissions without a policy row are skipped, but i still advances so slots stay aligned
		// with the placeholder count.
		for (String policyName : requestedPermissions) {
			PolicyEntry policyRecord = cache.getPolicy(policyName);
			if (policyRecord != null) {
				ContentValues values = new ContentValues();
				values.put("appId", appRecord.rowId);
				values.put("policyId", policyRecord.rowId);
				AppPolicyEntry appPolicyRecord = cache.getAppPolicy(appRecord.rowId, policyRecord.rowId);
				// A missing link is inserted; an existing link keeps its row id and gets no
				// operation.
				if(appPolicyRecord == null){
					indexMap.put(i, operations.size());
					operations.add(ContentProviderOperation.newInsert(
							PolicySettingsContract.CONTENT_URI)
							.withValues(values).build());	
				}
				if (appPolicyRecord != null) {
					keptIds[i] = String.valueOf(appPolicyRecord.rowId);
				}
			}
			i++;
		}
		/*
		 * remove all rows with row ids that are not in keptIds and that have the
		 * given app id
		 */
		ContentProviderOperation.Builder deletePolicyBuilder = ContentProviderOperation
				.newDelete(PolicySettingsContract.CONTENT_URI);
		// The delete is restricted to this app's links. rowId is a long, so concatenating it
		// yields only digits.
		deletePolicyBuilder.withSelection("appId="
				+ appRecord.rowId + " AND _id NOT IN ("
				+ placeholders(keptIds.length) + ")", keptIds);
		/* so not all rows are deleted, set back references */
		for (Map.Entry<Integer, Integer> entry : indexMap.entrySet()) {
			deletePolicyBuilder.withSelectionBackReference(entry.getKey(),
					entry.getValue());
		}
		operations.add(deletePolicyBuilder.build());
	}

	/**
	 * Builds a comma-separated list of question marks, e.g. 3 gives "?,?,?". 0 gives the empty
	 * string.
	 */
	private String placeholders(int length) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			if (i != 0)
				builder.append(',');
			builder.append('?');
		}
		return builder.toString();
	}
}
