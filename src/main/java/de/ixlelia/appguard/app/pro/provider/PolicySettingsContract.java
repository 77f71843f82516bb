package de.ixlelia.appguard.app.pro.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for policy setting rows, addressed by row id or by the owning app's package.
 */
public final class PolicySettingsContract implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.contentUri, "policySettings");
	
	public static Uri uriForId(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}
	
	public static Uri uriForPackage(String packageName) {
		return Uri.withAppendedPath(AppsContract.getPackageUri(packageName), "policySettings");
	}
	
	static String getPackageName(Uri uri) {
		return AppsContract.getPackageName(uri);
	}
	
	/**
	 * Returns the policy setting id, the second path segment; throws IndexOutOfBoundsException
	 * when the path has fewer than two segments.
	 */
	public static String getPolicySettingId(Uri uri) {
		return uri.getPathSegments().get(1);
	}
}
