/*
 * Gives a job a context to run its steps with and a route for the intents its steps produce.
 */
package de.ixlelia.appguard.app.pro.jobs.core;

import android.content.Context;
import android.content.Intent;

/**
 * Runs the steps of jobs it accepts, with its context; activity steps start their activity
 * through handleIntent.
 */
public interface JobHandler {
    boolean accept(Job job);
    Context getContext();
    void handleIntent(Intent intent);
}
