/*
 * Stores, for each package name in the intent extras, the paired version code as that app's
 * lastNotifiedVersionCode through the content resolver.
 */
package de.ixlelia.appguard.app.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import de.ixlelia.appguard.app.pro.provider.AppsContract;

public class IgnoreUpdatesReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String[] packageNames = intent.getStringArrayExtra("de.ixlelia.appguard.app.pro.receiver.IgnoreUpdatesReceiver.EXTRA_PACKAGE_NAMES");
		final long[] versionCodes = intent.getLongArrayExtra("de.ixlelia.appguard.app.pro.receiver.IgnoreUpdatesReceiver.EXTRA_VERSION_CODES");
		final ContentResolver cr = context.getContentResolver();
		
		// Both extras are required and paired by index, and versionCodes needs at least as many
		// entries as packageNames.
		for (int i = 0; i < packageNames.length; i++) {
			final String packageName = packageNames[i];
			final long versionCode = versionCodes[i];
			
			ContentValues cv = new ContentValues();
			cv.put("lastNotifiedVersionCode", versionCode);
			// There is no selection, so the package URI alone chooses the row, with one update per
			// package.
			cr.update(AppsContract.getPackageUri(packageName), cv, null, null);
		}
		
	}

}
