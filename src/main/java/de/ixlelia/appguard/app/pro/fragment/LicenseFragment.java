/*
 * Shows the license as HTML read from a raw resource, with a checkbox that stores acceptance in
 * the default shared preferences under "license_accepted". The checkbox can be changed only when
 * the fragment was created with mutable set to true. Each change is saved and passed to the host
 * activity if it implements OnToggleListener.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockFragment;

import de.ixlelia.appguard.app.pro.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LicenseFragment extends SherlockFragment implements CompoundButton.OnCheckedChangeListener {

	public static LicenseFragment newInstance(boolean mutable) {
		Bundle args = new Bundle();
		args.putBoolean("arg_mutable", mutable);
		LicenseFragment fragment = new LicenseFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_license, container, false);
		Bundle args = getArguments();
		// With no arguments the checkbox is read-only.
		boolean mutable = args != null ? args.getBoolean("arg_mutable", false) : false;
		WebView licenseText = (WebView) view.findViewById(R.id.license_view);
		licenseText.loadData(readRawResource(R.raw.license), "text/html; charset=UTF-8", "UTF-8");
		licenseText.getSettings().setBuiltInZoomControls(false);
		licenseText.setBackgroundColor(0xffffffff);
		CheckBox acceptLicense = (CheckBox) view.findViewById(R.id.licence_accept);
		acceptLicense.setOnCheckedChangeListener(this);
		// The listener is attached before setChecked. If the stored value differs from the box's
		// current state, onCheckedChanged fires, writes the same value back and notifies the
		// activity.
		acceptLicense.setChecked(isLicenseAccepted());
		acceptLicense.setEnabled(mutable);
		return view;
	}
	
	/**
	 * Copies the stream one byte at a time into memory. toString() decodes the bytes with the
	 * platform default charset. If an IOException occurs, the text read so far is returned.
	 */
	private String readRawResource(int resource) {
		InputStream inputStream = getResources().openRawResource(resource);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		int i;
		try {
			i = inputStream.read();
			while (i != -1) {
				outputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return outputStream.toString();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// apply() updates the in-memory preferences at once, so isLicenseAccepted sees the new
		// value even before it reaches storage.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("license_accepted", isChecked).apply();
		FragmentActivity act = getActivity();
		if (act instanceof OnToggleListener) {
			((OnToggleListener) act).onToggle(isChecked);
		}
	}
	
	public boolean isLicenseAccepted() {
		return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("license_accepted", false);
	}
	
}
