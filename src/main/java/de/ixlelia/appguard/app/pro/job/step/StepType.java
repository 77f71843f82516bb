/*
 * Job subclasses list these in order; the final one is never run, since Job completes on reaching
 * it.
 */
package de.ixlelia.appguard.app.pro.job.step;

/**
 * The steps a job goes through. INLINED and RESTORED are final: reaching one finishes the job.
 */
public enum StepType {
    DOWNLOAD,
    INLINE,
    UNINSTALL,
    INSTALL,
    INLINED,
    RESTORE,
    RESTORED
}
