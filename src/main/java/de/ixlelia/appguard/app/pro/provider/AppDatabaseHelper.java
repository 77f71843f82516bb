/*
 * Creates and maintains the SQLite database "app.db" at schema version 29, with tables for apps,
 * policies, policy settings, logs and hosts. The policy_settings, logs and hosts rows point at
 * apps, and policy_settings also points at policies, through ON DELETE CASCADE keys, so deleting
 * an app removes its dependent rows once foreign keys are on. onOpen turns foreign keys on for
 * every connection. An upgrade from 28 patches the apps definition in place, while any other
 * version change drops every table and rebuilds it, losing all stored data.
 */
package de.ixlelia.appguard.app.pro.provider;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {

	
	
	public AppDatabaseHelper(Context context) {
		// SQLiteOpenHelper compares this 29 with the stored version to decide whether onCreate,
		// onUpgrade or onDowngrade runs.
		super(context, "app.db", null, 29);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("PRAGMA foreign_keys=ON;");
		
		db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT,packageName TEXT NOT NULL,applicationName TEXT NOT NULL,versionName TEXT,versionCode INTEGER NOT NULL DEFAULT 0,monitored INTEGER NOT NULL DEFAULT 0,trusted INTEGER NOT NULL DEFAULT 0,lastUpdated INTEGER NOT NULL DEFAULT 0,riskScore REAL NOT NULL DEFAULT -1,latestVersionCode INTEGER NOT NULL DEFAULT 0,lastVersionCheck INTEGER NOT NULL DEFAULT 0,lastNotifiedVersionCode INTEGER NOT NULL DEFAULT 0,playStoreId TEXT);");
		// Allows at most one apps row per packageName, so inserting a second row for the same
		// package fails.
		db.execSQL("CREATE UNIQUE INDEX idx_packageName ON apps (packageName);");
		db.execSQL("CREATE TABLE policies (_id INTEGER PRIMARY KEY AUTOINCREMENT,policyName TEXT NOT NULL,groupName TEXT NULL,protectionLevel INTEGER NOT NULL,type TEXT NOT NULL,mutable INTEGER NOT NULL DEFAULT 0,CONSTRAINT uc_name UNIQUE (policyName));");
		// The unique pair keeps a single enabled flag per app and policy, and enabled defaults to
		// 1.
		db.execSQL("CREATE TABLE policy_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT,appId INTEGER NOT NULL,policyId INTEGER NOT NULL,enabled INTEGER NOT NULL DEFAULT 1, FOREIGN KEY (appId) REFERENCES apps (_id) ON DELETE CASCADE, FOREIGN KEY (policyId) REFERENCES policies (_id) ON DELETE CASCADE, CONSTRAINT uc_appId_policyId UNIQUE (appId, policyId));");
		db.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY AUTOINCREMENT,appId INTEGER NOT NULL,type TEXT NOT NULL,date INTEGER NOT NULL,message TEXT,arg1 TEXT, FOREIGN KEY (appId) REFERENCES apps (_id) ON DELETE CASCADE );");
		// Each host is stored once per app by the unique (appId, host) pair.
		db.execSQL("CREATE TABLE hosts (_id INTEGER PRIMARY KEY AUTOINCREMENT,appId INTEGER NOT NULL,host TEXT NOT NULL, state TEXT NULL, FOREIGN KEY (appId) REFERENCES apps (_id) ON DELETE CASCADE, CONSTRAINT uc_AppHost UNIQUE (appId, host));");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// SQLite keeps foreign keys off per connection and ignores the pragma inside the
		// transaction onCreate runs in, so the cascades need it on every open.
		db.execSQL("PRAGMA foreign_keys=ON;");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 28) {
			// version 29 only added the playStoreId column: patch the stored schema in place
			db.execSQL("PRAGMA writable_schema = 1;"); 
			
			// The replacement text must match the apps definition in onCreate exactly, or patched
			// and freshly created databases would differ; existing rows read the appended
			// playStoreId as NULL.
			db.execSQL("UPDATE SQLITE_MASTER SET SQL = 'CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT,packageName TEXT NOT NULL,applicationName TEXT NOT NULL,versionName TEXT,versionCode INTEGER NOT NULL DEFAULT 0,monitored INTEGER NOT NULL DEFAULT 0,trusted INTEGER NOT NULL DEFAULT 0,lastUpdated INTEGER NOT NULL DEFAULT 0,riskScore REAL NOT NULL DEFAULT -1,latestVersionCode INTEGER NOT NULL DEFAULT 0,lastVersionCheck INTEGER NOT NULL DEFAULT 0,lastNotifiedVersionCode INTEGER NOT NULL DEFAULT 0,playStoreId TEXT)' WHERE NAME = 'apps';");
			
			db.execSQL("PRAGMA writable_schema = 0;");
			// A new schema version makes this connection read the patched schema again.
			long schemaVersion = DatabaseUtils.longForQuery(db, "PRAGMA schema_version;", null);
			// Example: a schema_version of 12 is written back as 13.
			db.execSQL("PRAGMA schema_version = " + (schemaVersion + 1) + ";");
			
			// Treating the database as 29 skips the drop below when 29 is the target; a higher
			// target would still drop everything.
			oldVersion = 29;
		}
		
		if (oldVersion < newVersion) {
			// Recreating through onCreate discards every app, policy, setting, log and host row.
			db.execSQL("DROP TABLE IF EXISTS apps");
			db.execSQL("DROP TABLE IF EXISTS policies");
			db.execSQL("DROP TABLE IF EXISTS policy_settings");
			db.execSQL("DROP TABLE IF EXISTS logs");
			db.execSQL("DROP TABLE IF EXISTS hosts");
			onCreate(db);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Uses the same drop and rebuild as onUpgrade, so moving to an older version also loses
		// all data.
		if (oldVersion > newVersion) {
			db.execSQL("DROP TABLE IF EXISTS apps");
			db.execSQL("DROP TABLE IF EXISTS policies");
			db.execSQL("DROP TABLE IF EXISTS policy_settings");
			db.execSQL("DROP TABLE IF EXISTS logs");
			db.execSQL("DROP TABLE IF EXISTS hosts");
			onCreate(db);
		}
	}
}
