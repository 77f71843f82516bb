/*
 * Content provider over a SQLite database of apps, policies, per-app policy settings, logs and
 * hosts, all addressed by URIs under one authority. Each URI is matched once against a static
 * pattern table to an integer code. Query, update and delete first ask createQueryBuilder for a
 * single-table builder, fall back to their own switch for joined or per-package URIs, then add the
 * caller's selection. Insert resolves a package name to an app row id for per-app log and host
 * URIs. After each change, notifyChange maps the touched URI to the collection URIs that observers
 * watch, and applyBatch runs a batch inside one transaction.
 */
package de.ixlelia.appguard.app.pro.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

public class AppProvider extends ContentProvider {

    /**
     * Maps every supported path pattern to one of the codes below; a URI matching no pattern
     * yields UriMatcher.NO_MATCH, which every switch in this class sends to its default branch.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Codes are grouped by hundreds per data kind: 1xx apps, 2xx policies and settings, 3xx logs,
     * 4xx hosts.
     */
    private static final int APPS = 100;
    private static final int APP = 101;
    private static final int APP_PACKAGE = 102;
    private static final int RECOMMENDED_APPS = 103;
    private static final int MONITORED_APPS = 105;
    private static final int UNMONITORED_APPS = 106;

    private static final int POLICIES = 200;
    private static final int POLICY = 201;
    private static final int POLICY_SETTINGS = 202;
    private static final int POLICY_SETTING = 203;
    private static final int APP_PACKAGE_POLICY_SETTINGS = 204;

    private static final int LOGS = 300;
    private static final int LOG = 301;
    private static final int APP_PACKAGE_LOGS = 302;
    private static final int APP_PACKAGE_PUBLIC_LOGS = 303;

    private static final int HOSTS = 400;
    private static final int HOST = 401;
    private static final int APP_HOSTS = 402;
    private static final int APP_PACKAGE_HOSTS = 403;
    private static final int APP_PACKAGE_PUBLIC_HOSTS = 404;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // apps
        uriMatcher.addURI(ProviderUris.AUTHORITY, "apps", APPS);
        // The # wildcard matches only a numeric segment and * matches any one segment, so words
        // such as "recommended" or "monitored" never fall into the numeric app id pattern.
        uriMatcher.addURI(ProviderUris.AUTHORITY, "apps/#", APP);
        uriMatcher.addURI(ProviderUris.AUTHORITY, "apps/package/*", APP_PACKAGE);
        uriMatcher.addURI(ProviderUris.AUTHORITY, "apps/recommended", RECOMMENDED_APPS);
        uriMatcher.addURI(ProviderUris.AUTHORITY, "apps/monitored", MONITORED_APPS);
        uriMatcher.addURI(ProviderUris.AUTHORITY, "apps/unmonitored", UNMONITORED_APPS);

        // policies
        uriMatcher.addURI(ProviderUris.AUTHORITY, "policies", POLICIES);
        uriMatcher.addURI(ProviderUris.AUTHORITY, "policies/#", POLICY);
        uriMatcher.addURI(ProviderUris.AUTHORITY, "policySettings", POLICY_SETTINGS);
        uriMatcher.addURI(ProviderUris.AUTHORITY, "policySettings/#", POLICY_SETTING);
        uriMatcher.addURI(ProviderUris.AUTHORITY, "apps/package/*/policySettings", APP_PACKAGE_POLICY_SETTINGS);

        // logs
        uriMatcher.addURI(ProviderUris.AUTHORITY, "logs", LOGS);
        uriMatcher.addURI(ProviderUris.AUTHORITY, "logs/#", LOG);
        uriMatcher.addURI(ProviderUris.AUTHORITY, "apps/package/*/logs", APP_PACKAGE_LOGS);
        // The public log path is accepted by query, insert and getType, but delete has no case for
        // it and throws.
        uriMatcher.addURI(ProviderUris.AUTHORITY, "apps/package/*/logs/public", APP_PACKAGE_PUBLIC_LOGS);

        // hosts
        uriMatcher.addURI(ProviderUris.AUTHORITY, "hosts", HOSTS);
        uriMatcher.addURI(ProviderUris.AUTHORITY, "hosts/#", HOST);
        // Here the numeric app id is path segment 1, e.g. apps/7/hosts yields "7".
        uriMatcher.addURI(ProviderUris.AUTHORITY, "apps/#/hosts", APP_HOSTS);
        uriMatcher.addURI(ProviderUris.AUTHORITY, "apps/package/*/hosts", APP_PACKAGE_HOSTS);
        uriMatcher.addURI(ProviderUris.AUTHORITY, "apps/package/*/hosts/public", APP_PACKAGE_PUBLIC_HOSTS);
    }

    /**
     * Set once in onCreate; each operation obtains its database from this helper.
     */
    private AppDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new AppDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Collection URIs return a vnd.android.cursor.dir type and single-row URIs a
        // vnd.android.cursor.item type; the filtered app lists count as collections. An unmatched
        // URI throws instead of returning null.
        switch (uriMatcher.match(uri)) {
            case APPS:
            case RECOMMENDED_APPS:
            case MONITORED_APPS:
            case UNMONITORED_APPS:
                return AppsContract.APPS_TYPE;
            case APP:
            case APP_PACKAGE:
                return AppsContract.APP_TYPE;
            case POLICIES:
                return PoliciesContract.POLICIES_TYPE;
            case POLICY:
                return PoliciesContract.POLICY_TYPE;
            case POLICY_SETTINGS:
            case APP_PACKAGE_POLICY_SETTINGS:
                // The policy settings types are built here from the authority, following the same
                // dir and item pattern as the contract constants.
                return "vnd.android.cursor.dir/vnd." + ProviderUris.AUTHORITY + ".policySettings";
            case POLICY_SETTING:
                return "vnd.android.cursor.item/vnd." + ProviderUris.AUTHORITY + ".policySettings";
            case LOGS:
            case APP_PACKAGE_LOGS:
            case APP_PACKAGE_PUBLIC_LOGS:
                return LogsContract.LOGS_TYPE;
            case LOG:
                return LogsContract.LOG_TYPE;
            case HOSTS:
            case APP_HOSTS:
            case APP_PACKAGE_HOSTS:
            case APP_PACKAGE_PUBLIC_HOSTS:
                return HostsContract.HOSTS_TYPE;
            case HOST:
                return HostsContract.HOST_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The base applyBatch calls this provider's insert, update and delete for each operation, and
     * those fetch their database from the same helper, so all operations run inside the
     * transaction opened here.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction in
            // the finally block rolls back every operation already applied.
            ContentProviderResult[] result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds the query in three layers: the table and fixed filter for the URI, computed count
     * columns for app URIs, then the caller's selection, projection and sort order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null builder means the URI needs a join or fixed filter that is set up in the switch
        // below.
        QueryBuilder queryBuilder = createQueryBuilder(uri);
        if (queryBuilder == null) {
            queryBuilder = new QueryBuilder();
            switch (uriMatcher.match(uri)) {
                case RECOMMENDED_APPS:
                    queryBuilder.setTable(AppsContract.TABLE_NAME);
                    // Recommended apps are neither monitored nor trusted and have a risk score of
                    // at least 5; e.g. a score of 5 with both flags 0 is listed, a score of 4 is
                    // not. The empty arrays mean these conditions have no placeholders.
                    queryBuilder.addWhere(AppsContract.MONITORED + "=0", new String[0]);
                    queryBuilder.addWhere(AppsContract.TRUSTED + "=0", new String[0]);
                    queryBuilder.addWhere(AppsContract.RISK_SCORE + ">=5", new String[0]);
                    break;
                case POLICY_SETTINGS:
                    // Joins each setting row to its app and its policy, so a result row can carry
                    // columns from all three tables.
                    queryBuilder.setTable(AppsContract.TABLE_NAME + " JOIN policy_settings" +
                            " ON " + AppsContract.TABLE_NAME + "." + AppsContract._ID + "=policy_settings.appId" +
                            " JOIN " + PoliciesContract.TABLE_NAME +
                            " ON policy_settings.policyId=" + PoliciesContract.TABLE_NAME + "." + PoliciesContract._ID);
                    // apps, policies and policy_settings all have an _id column, so _id is bound
                    // to the policy_settings table here.
                    queryBuilder.addQualifiedAlias("_id", "policy_settings");
                    break;
                case POLICY_SETTING:
                    String settingId = PolicySettingsContract.getPolicySettingId(uri);
                    queryBuilder.setTable(AppsContract.TABLE_NAME + " JOIN policy_settings" +
                            " ON " + AppsContract.TABLE_NAME + "." + AppsContract._ID + "=policy_settings.appId" +
                            " JOIN " + PoliciesContract.TABLE_NAME +
                            " ON policy_settings.policyId=" + PoliciesContract.TABLE_NAME + "." + PoliciesContract._ID);
                    queryBuilder.addQualifiedAlias("_id", "policy_settings");
                    // The setting id taken from the URI path is passed as a ? argument instead of
                    // being spliced into the SQL.
                    queryBuilder.addWhere("policy_settings._id=?", new String[]{settingId});
                    break;
                case APP_PACKAGE_POLICY_SETTINGS:
                    String pkg = PolicySettingsContract.getPackageName(uri);
                    queryBuilder.setTable(AppsContract.TABLE_NAME + " JOIN policy_settings" +
                            " ON " + AppsContract.TABLE_NAME + "." + AppsContract._ID + "=policy_settings.appId" +
                            " JOIN " + PoliciesContract.TABLE_NAME +
                            " ON policy_settings.policyId=" + PoliciesContract.TABLE_NAME + "." + PoliciesContract._ID);
                    queryBuilder.addQualifiedAlias("_id", "policy_settings");
                    queryBuilder.addWhere(AppsContract.PACKAGE_NAME + "=?", new String[]{pkg});
                    break;
                case APP_PACKAGE_LOGS:
                // The public log URI runs the same query.
                case APP_PACKAGE_PUBLIC_LOGS:
                    // Logs are joined to apps so they can be filtered by package name; _id is
                    // bound to the logs table since both tables have one.
                    String packageName = LogsContract.getPackageName(uri);
                    queryBuilder.setTable(AppsContract.TABLE_NAME + " JOIN " + LogsContract.TABLE_NAME +
                            " ON " + AppsContract.TABLE_NAME + "." + AppsContract._ID + "=" + LogsContract.TABLE_NAME + "." + LogsContract.APP_ID);
                    queryBuilder.addQualifiedAlias(LogsContract._ID, LogsContract.TABLE_NAME);
                    queryBuilder.addWhere(AppsContract.PACKAGE_NAME + "=?", new String[]{packageName});
                    break;
                case APP_PACKAGE_HOSTS:
                case APP_PACKAGE_PUBLIC_HOSTS:
                    // Same pattern as the logs case, with the hosts table joined to apps.
                    String name = HostsContract.getPackageName(uri);
                    queryBuilder.setTable(AppsContract.TABLE_NAME + " JOIN " + HostsContract.TABLE_NAME +
                            " ON " + AppsContract.TABLE_NAME + "." + AppsContract._ID + "=" + HostsContract.TABLE_NAME + "." + HostsContract.APP_ID);
                    queryBuilder.addQualifiedAlias(HostsContract._ID, HostsContract.TABLE_NAME);
                    queryBuilder.addWhere(AppsContract.PACKAGE_NAME + "=?", new String[]{name});
                    break;
                default:
                    // URIs that createQueryBuilder handles never reach this switch, so landing
                    // here means the URI has no query support.
                    throw new IllegalArgumentException("Unknown query URI " + uri);
            }
        }

        // Every app URI gets two correlated subqueries counting the app's policy settings whose
        // policy has protection level 1 (dangerous) or 0 (normal). E.g. an app with two settings
        // on level-1 policies and one on a level-0 policy gets dangerous=2 and normal=1.
        switch (uriMatcher.match(uri)) {
            case APPS:
            case APP:
            case APP_PACKAGE:
            case RECOMMENDED_APPS:
            case MONITORED_APPS:
            case UNMONITORED_APPS:
                // The subquery refers to the apps table's _id, which every case above has in its
                // FROM clause.
                queryBuilder.addColumnAlias(AppsContract.DANGEROUS_SETTING_COUNT,
                        "(SELECT COUNT(*) FROM policy_settings s JOIN " + PoliciesContract.TABLE_NAME +
                                " p ON s.policyId=p." + PoliciesContract._ID +
                                " WHERE s.appId=" + AppsContract.TABLE_NAME + "." + AppsContract._ID +
                                " AND " + PoliciesContract.PROTECTION_LEVEL + "=" + AppsContract.DANGEROUS_POLICY_PROTECTION_LEVEL + ")" +
                                " AS " + AppsContract.DANGEROUS_SETTING_COUNT);
                queryBuilder.addColumnAlias(AppsContract.NORMAL_SETTING_COUNT,
                        "(SELECT COUNT(*) FROM policy_settings s JOIN " + PoliciesContract.TABLE_NAME +
                                " p ON s.policyId=p." + PoliciesContract._ID +
                                " WHERE s.appId=" + AppsContract.TABLE_NAME + "." + AppsContract._ID +
                                " AND " + PoliciesContract.PROTECTION_LEVEL + "=" + AppsContract.NORMAL_POLICY_PROTECTION_LEVEL + ")" +
                                " AS " + AppsContract.NORMAL_SETTING_COUNT);
                break;
            default:
                break;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The caller's selection and arguments are added after the URI's own conditions, and
        // _count is mapped to COUNT(*).
        Cursor cursor = queryBuilder
                .addWhere(selection, selectionArgs)
                .addColumnAlias("_count", "COUNT(*)")
                .query(db, projection, sortOrder);
        // Registers the cursor for changes to the queried URI, so it can learn of the
        // notifications that insert, update and delete send.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Only collection URIs accept inserts. The per-package log and host URIs fill in the appId
     * column from the package name, so callers need not know the numeric id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (uriMatcher.match(uri)) {
            case APPS:
                table = AppsContract.TABLE_NAME;
                break;
            case POLICIES:
                table = PoliciesContract.TABLE_NAME;
                break;
            case POLICY_SETTINGS:
                table = "policy_settings";
                break;
            case LOGS:
                table = LogsContract.TABLE_NAME;
                break;
            case APP_PACKAGE_LOGS:
            case APP_PACKAGE_PUBLIC_LOGS:
                String packageName = LogsContract.getPackageName(uri);
                table = LogsContract.TABLE_NAME;
                long appId = queryAppId(packageName);
                // A negative id means no app row has this package name, so the row would have no
                // owner and the insert is refused.
                if (appId < 0) {
                    throw new IllegalArgumentException("Unknown app " + packageName);
                } else {
                    // This writes into the caller's ContentValues object, which afterwards also
                    // holds the appId entry.
                    values.put(LogsContract.APP_ID, appId);
                }
                break;
            case HOSTS:
                table = HostsContract.TABLE_NAME;
                break;
            case APP_PACKAGE_HOSTS:
            case APP_PACKAGE_PUBLIC_HOSTS:
                packageName = HostsContract.getPackageName(uri);
                table = HostsContract.TABLE_NAME;
                appId = queryAppId(packageName);
                if (appId < 0) {
                    throw new IllegalArgumentException("Unknown app " + packageName);
                } else {
                    values.put(HostsContract.APP_ID, appId);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown insert URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // insertOrThrow raises SQLException on a constraint failure instead of returning -1.
        long rowId = db.insertOrThrow(table, null, values);
        // should always create an ID
        if (rowId <= 0) {
            throw new SQLException("Could not insert row into " + table + ": " + values);
        }
        // For example, a new row 42 in logs gives .../logs/42. The URI inserted into is notified,
        // since notifyChange matches no code for a row of the per-app or policySettings URIs.
        Uri resultUri = ContentUris.withAppendedId(uri, rowId);
        notifyChange(getContext().getContentResolver(), uri);

        return resultUri;
    }

    /**
     * @return the identifier of the app with the given package name, or -1 if there is none.
     */
    private long queryAppId(String packageName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long appId = -1;
        Cursor cursor = db.query(AppsContract.TABLE_NAME,
                new String[]{AppsContract._ID},
                AppsContract.PACKAGE_NAME + "=?",
                new String[]{packageName}, null, null, null);
        // If several rows shared a package name, only the first one found would be used.
        if (cursor.moveToFirst()) {
            appId = cursor.getLong(0);
        }
        cursor.close();
        return appId;
    }

    /**
     * Only single-table URIs and policySettings can be updated; joined or per-package URIs throw.
     * The caller's selection narrows the rows the URI already selects.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        QueryBuilder queryBuilder = createQueryBuilder(uri);
        if (queryBuilder == null) {
            queryBuilder = new QueryBuilder();
            switch (uriMatcher.match(uri)) {
                case POLICY_SETTINGS:
                    queryBuilder.setTable("policy_settings");
                    break;
                default:
                    throw new IllegalArgumentException("Unknown update URI " + uri);
            }
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = queryBuilder.addWhere(selection, selectionArgs).update(db, values);
        // Observers are told only when at least one row changed, so an update that matches nothing
        // sends no notification.
        if (updateCount > 0) {
            notifyChange(getContext().getContentResolver(), uri);
        }
        return updateCount;
    }

    /**
     * Deletes rows addressed by the URI, narrowed by the caller's selection, and notifies only
     * when rows were removed. The public variants and the recommended and per-package settings
     * URIs are not accepted and throw.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        QueryBuilder queryBuilder = createQueryBuilder(uri);
        if (queryBuilder == null) {
            queryBuilder = new QueryBuilder();
            switch (uriMatcher.match(uri)) {
                case POLICY_SETTINGS:
                    queryBuilder.setTable("policy_settings");
                    break;
                case APP_PACKAGE_LOGS:
                    String pkgName = LogsContract.getPackageName(uri);
                    queryBuilder.setTable(LogsContract.TABLE_NAME);
                    queryBuilder.addQualifiedAlias(LogsContract._ID, LogsContract.TABLE_NAME);
                    // The subquery finds the app id for the package, so deleting
                    // apps/package/x/logs removes every logs row whose appId is that app's _id; an
                    // unknown package deletes nothing.
                    queryBuilder.addWhere(LogsContract.APP_ID + " IN (SELECT " + AppsContract._ID + " FROM " + AppsContract.TABLE_NAME + " WHERE " + AppsContract.PACKAGE_NAME + "=?)", new String[]{pkgName});
                    break;
                case APP_PACKAGE_HOSTS:
                    pkgName = HostsContract.getPackageName(uri);
                    queryBuilder.setTable(HostsContract.TABLE_NAME);
                    queryBuilder.addQualifiedAlias(HostsContract._ID, HostsContract.TABLE_NAME);
                    queryBuilder.addWhere(HostsContract.APP_ID + " IN (SELECT " + AppsContract._ID + " FROM " + AppsContract.TABLE_NAME + " WHERE " + AppsContract.PACKAGE_NAME + "=?)", new String[]{pkgName});
                    break;
                default:
                    throw new IllegalArgumentException("Unknown delete URI " + uri);
            }
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows removed, which may be 0.
        int deleteCount = queryBuilder.addWhere(selection, selectionArgs).delete(db);
        if (deleteCount > 0) {
            notifyChange(getContext().getContentResolver(), uri);
        }
        return deleteCount;
    }

    /**
     * Turns a changed URI into the collection URIs observers watch. Log and host changes also
     * notify the apps URI, and policy or setting changes notify settings, policies and apps, since
     * app queries count settings per protection level. E.g. an insert into apps/package/x/logs
     * notifies the logs URI and the apps URI.
     */
    private void notifyChange(ContentResolver resolver, Uri uri) {
        switch (uriMatcher.match(uri)) {
            case APPS:
                // fall through
            case APP:
                // fall through
            case APP_PACKAGE:
                resolver.notifyChange(AppsContract.appsUri, null);
                break;
            case POLICIES:
                // fall through
            case POLICY:
                // fall through
            case POLICY_SETTINGS:
                // fall through
            case APP_PACKAGE_POLICY_SETTINGS:
                // A policy change can alter both the joined settings rows and the per-app counts,
                // so all three URIs are notified.
                resolver.notifyChange(PolicySettingsContract.CONTENT_URI, null);
                resolver.notifyChange(PoliciesContract.policiesUri, null);
                resolver.notifyChange(AppsContract.appsUri, null);
                break;
            case LOGS:
                // fall through
            case LOG:
                // fall through
            case APP_PACKAGE_LOGS:
                // fall through
            case APP_PACKAGE_PUBLIC_LOGS:
                resolver.notifyChange(LogsContract.logsUri, null);
                resolver.notifyChange(AppsContract.appsUri, null);
                break;
            case HOSTS:
                // fall through
            case HOST:
                // fall through
            case APP_HOSTS:
                // fall through
            case APP_PACKAGE_HOSTS:
                // fall through
            case APP_PACKAGE_PUBLIC_HOSTS:
                resolver.notifyChange(HostsContract.hostsUri, null);
                resolver.notifyChange(AppsContract.appsUri, null);
                break;
            default:
                // The remaining codes, e.g. the monitored or unmonitored app lists reached by
                // update or delete through createQueryBuilder, notify only the URI that was
                // changed.
                resolver.notifyChange(uri, null);
        }
    }

    /**
     * @return a builder for URIs that address a single table, or null for all others.
     */
    private QueryBuilder createQueryBuilder(Uri uri) {
        QueryBuilder builder = new QueryBuilder();
        // Id URIs take the id from path segment 1, e.g. logs/42 yields "42", passed as a ?
        // argument.
        switch (uriMatcher.match(uri)) {
            case APPS:
                builder.setTable(AppsContract.TABLE_NAME);
                break;
            case MONITORED_APPS:
                builder.setTable(AppsContract.TABLE_NAME);
                // The monitored flag is stored as 1 or 0, so the monitored and unmonitored lists
                // split the apps table between them.
                builder.addWhere(AppsContract.MONITORED + "=1", new String[0]);
                break;
            case UNMONITORED_APPS:
                builder.setTable(AppsContract.TABLE_NAME);
                builder.addWhere(AppsContract.MONITORED + "=0", new String[0]);
                break;
            case APP:
                String appId = AppsContract.getAppId(uri);
                builder.setTable(AppsContract.TABLE_NAME);
                builder.addWhere(AppsContract._ID + "=?", new String[]{appId});
                break;
            case APP_PACKAGE:
                String packageName = AppsContract.getPackageName(uri);
                builder.setTable(AppsContract.TABLE_NAME);
                builder.addWhere(AppsContract.PACKAGE_NAME + "=?", new String[]{packageName});
                break;
            case POLICIES:
                builder.setTable(PoliciesContract.TABLE_NAME);
                break;
            case POLICY:
                String policyId = PoliciesContract.getPolicyId(uri);
                builder.setTable(PoliciesContract.TABLE_NAME);
                builder.addWhere(PoliciesContract._ID + "=?", new String[]{policyId});
                break;
            case LOGS:
                builder.setTable(LogsContract.TABLE_NAME);
                break;
            case LOG:
                String logId = LogsContract.getLogId(uri);
                builder.setTable(LogsContract.TABLE_NAME);
                builder.addWhere(LogsContract._ID + "=?", new String[]{logId});
                break;
            case HOSTS:
                builder.setTable(HostsContract.TABLE_NAME);
                break;
            case HOST:
                String hostId = HostsContract.getHostId(uri);
                builder.setTable(HostsContract.TABLE_NAME);
                builder.addWhere(HostsContract._ID + "=?", new String[]{hostId});
                break;
            case APP_HOSTS:
                appId = HostsContract.getAppId(uri);
                builder.setTable(HostsContract.TABLE_NAME);
                builder.addWhere(HostsContract.APP_ID + "=?", new String[]{appId});
                break;
            default:
                // Null makes query, update and delete fall back to their own switch.
                return null;
        }
        return builder;
    }
}
