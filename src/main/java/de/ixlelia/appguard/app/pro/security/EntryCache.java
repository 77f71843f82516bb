/*
 * Reads the apps, policies and policy settings tables once, at construction, into maps keyed by
 * package name, by policy name and by the pair of app and policy ids, so row ids can be found
 * without further queries. Loading fills the maps through the put methods, which reject duplicate
 * keys. The maps are a snapshot: rows written through the resolver afterwards are not seen, so
 * AppUpdater builds a new cache once its earlier batches have run.
 */
package de.ixlelia.appguard.app.pro.security;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Pair;

import de.ixlelia.appguard.app.pro.provider.AppsContract;
import de.ixlelia.appguard.app.pro.provider.PoliciesContract;
import de.ixlelia.appguard.app.pro.provider.PolicySettingsContract;

import java.util.HashMap;
import java.util.Map;

class EntryCache {
	private final Map<String, AppRecord> appsByPackage = new HashMap<String, AppRecord>();
	private final Map<String, PolicyEntry> policiesByName = new HashMap<String, PolicyEntry>();
	/**
	 * Lookups build a new Pair each time; Pair compares and hashes both boxed ids by value, so a
	 * fresh pair with the same ids finds the stored entry.
	 */
	private final Map<Pair<Long, Long>, AppPolicyEntry> appPolicyLinks = new HashMap<Pair<Long, Long>, AppPolicyEntry>();

	public EntryCache(ContentResolver resolver) {
		loadApps(resolver);
		loadPolicies(resolver);
		loadAppPolicies(resolver);
	}

	public void putApp(String packageName, AppRecord record) {
		// As in putPolicy and putAppPolicy, a key already present throws after the map has stored
		// the new record; during loading, two rows with one package name make the constructor
		// fail.
		if (appsByPackage.put(packageName, record) != null) {
			throw new RuntimeException("Already added!");
		}
	}

	public AppRecord getApp(String packageName) {
		return appsByPackage.get(packageName);
	}

	public void putPolicy(String policyName, PolicyEntry entry) {
		if (policiesByName.put(policyName, entry) != null) {
			throw new RuntimeException("Already added!");
		}
	}

	public PolicyEntry getPolicy(String policyName) {
		return policiesByName.get(policyName);
	}

	public void putAppPolicy(long appId, long policyId, AppPolicyEntry entry) {
		if(appPolicyLinks.put(new Pair<Long, Long>(appId, policyId), entry) != null){
			throw new RuntimeException("Already added!");
		}
	}

	public AppPolicyEntry getAppPolicy(long appId, long policyId) {
		return appPolicyLinks.get(new Pair<Long, Long>(appId, policyId));
	}

	private void loadApps(ContentResolver resolver) {
		Cursor c = resolver.query(AppsContract.appsUri, new String[] {
				"_id", "packageName",
				"lastUpdated" }, null, null, null);
		// The projection order fixes the column indices read below; an empty table leaves the map
		// empty.
		while (c.moveToNext()) {
			long rowId = c.getLong(0);
			String pkg = c.getString(1);
			long lastUpdated = c.getLong(2);
			putApp(pkg, new AppRecord(rowId, lastUpdated));
		}
		c.close();
	}

	private void loadPolicies(ContentResolver resolver) {
		Cursor c = resolver.query(PoliciesContract.policiesUri, new String[] {
				"_id", "policyName" }, null, null, null);
		while (c.moveToNext()) {
			long rowId = c.getLong(0);
			String name = c.getString(1);
			putPolicy(name, new PolicyEntry(rowId));
		}
		c.close();
	}

	private void loadAppPolicies(ContentResolver resolver) {
		
		Cursor c = resolver.query(PolicySettingsContract.CONTENT_URI, new String[] {
				"_id", "appId",
				"policyId" }, null, null, null);
		while (c.moveToNext()) {
			long rowId = c.getLong(0);
			long appId = c.getLong(1);
			long policyId = c.getLong(2);
			putAppPolicy(appId, policyId, new AppPolicyEntry(rowId));
		}
		c.close();
	}
}
