/*
 * Delayed task posted by GoogleAccountPreference; when run, it starts UpdateService from its
 * owner's application context rather than from an activity.
 */
package de.ixlelia.appguard.app.pro.activity;

import android.content.Intent;

import de.ixlelia.appguard.app.pro.service.UpdateService;

class StartUpdateRunnable implements Runnable {
    final GoogleAccountPreference owner;

    StartUpdateRunnable(GoogleAccountPreference owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Intent intent = new Intent(owner.appContext, UpdateService.class);
        owner.appContext.startService(intent);
    }
}
