/*
 * PENDING waits for a handler, RUNNING and UNDOING are at work, and CANCELING waits for work to
 * return; Job.retry restarts CANCELED and FAILED steps.
 */
package de.ixlelia.appguard.app.pro.job.step;

/**
 * The state of a job's current step.
 */
public enum StepState {
    PENDING,
    RUNNING,
    UNDOING,
    CANCELING,
    CANCELED,
    FAILED
}
