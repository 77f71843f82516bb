/*
 * Builds the preference screen from the settings XML. It first writes the XML defaults into shared
 * preferences, then attaches an account preference helper to the fragment's preference manager.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.activity.GoogleAccountPreference;

/**
 * Provides the actual settings screen for displaying the app's preferences.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment {

	private GoogleAccountPreference settingsHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing true rereads the defaults each time, but values the user has already set are
		// kept.
		PreferenceManager.setDefaultValues(getActivity(), R.xml.settings, true);
		addPreferencesFromResource(R.xml.settings);
		settingsHelper = new GoogleAccountPreference(getActivity(),
				getPreferenceManager());
	}

}
