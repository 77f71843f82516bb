/*
 * Connects the details fragment to the job service. When the connection succeeds, the service
 * instance from the local binder is stored on the fragment, so later actions can start jobs
 * through it.
 */
package de.ixlelia.appguard.app.pro.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.ixlelia.appguard.app.pro.service.LocalBinder;

class AppDetailsServiceConnection implements ServiceConnection {
	final AppDetailsFragment fragment;

	AppDetailsServiceConnection(AppDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// cast the binder and keep the service instance it hands out
		LocalBinder binder = (LocalBinder) service;
		fragment.jobService = binder.getService();
	}

	/**
	 * Disconnection leaves the fragment's jobService reference unchanged.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
