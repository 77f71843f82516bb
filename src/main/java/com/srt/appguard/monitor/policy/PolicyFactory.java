/*
 * Builds the list of permission groups the monitor knows, with new Policy objects on each call.
 * Related permissions share one Policy, such as the read, write and send SMS permissions, so each
 * group is handled as one unit.
 */
package com.srt.appguard.monitor.policy;

import java.util.Arrays;
import java.util.List;

/**
 * The policies of the monitor: the permissions a monitored app reports its use of, which the
 * monitor service words as log messages.
 */
public class PolicyFactory {
	public static List<Policy> getPolicies() {
		// Arrays.asList gives a fixed-size list: callers can read or replace entries, but adding
		// or removing throws UnsupportedOperationException. Callers see the entries in the order
		// written here.
		return Arrays.asList(
				new Policy("android.permission.INTERNET"),
				new Policy("com.android.browser.permission.READ_HISTORY_BOOKMARKS", "com.android.browser.permission.WRITE_HISTORY_BOOKMARKS"),
				new Policy("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"),
				new Policy("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"),
				new Policy("android.permission.ACCESS_DOWNLOAD_MANAGER"),
				new Policy("appguard.permission.ACCESS_MEDIA_STORAGE"),
				new Policy("android.permission.WRITE_SETTINGS"),
				new Policy("android.permission.READ_SMS", "android.permission.WRITE_SMS", "android.permission.SEND_SMS"),
				new Policy("android.permission.READ_USER_DICTIONARY", "android.permission.WRITE_USER_DICTIONARY"),
				new Policy("android.permission.CAMERA"),
				new Policy("android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.RECORD_AUDIO"),
				new Policy("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_MOCK_LOCATION"),
				new Policy("android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"),
				new Policy("android.permission.CHANGE_NETWORK_STATE", "android.permission.CHANGE_WIFI_MULTICAST_STATE", "android.permission.CHANGE_WIFI_STATE"),
				new Policy("android.permission.CLEAR_APP_CACHE", "android.permission.GET_TASKS", "android.permission.WAKE_LOCK"));
	}
}
