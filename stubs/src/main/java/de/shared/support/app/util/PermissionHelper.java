/*
 * Stand-in for the shared support library's PermissionHelper, which cannot be had. The app calls
 * prepare before it undoes or retries a job's install; on this host nothing needs preparing
 * before an install, so it does nothing.
 */
package de.shared.support.app.util;

import android.app.Activity;

public class PermissionHelper {
	public static void prepare(Activity activity) {
	}
}
