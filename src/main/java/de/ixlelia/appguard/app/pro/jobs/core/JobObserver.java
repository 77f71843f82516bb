/*
 * Callback a job uses to report each step and state change and its download progress, so
 * implementations must cope with several threads.
 */
package de.ixlelia.appguard.app.pro.jobs.core;

import de.ixlelia.appguard.app.pro.job.step.StepState;
import de.ixlelia.appguard.app.pro.job.step.StepType;

/**
 * Hears every change of a job's step or state, and the progress of a download. Calls may come
 * from any thread.
 */
public interface JobObserver {
    void onStateChanged(Job job, StepType step, StepState state);
    void onProgress(Job job, int progress, int max);
}
