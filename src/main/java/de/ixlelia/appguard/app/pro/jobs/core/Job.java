/*
 * Drives one app change through its step list as a small state machine shared across threads.
 * enter makes a step PENDING, and offer posts it to the main thread, where registered handlers are
 * tried in turn. The accepting handler calls executeStep, which either runs runStep and then
 * stepDone, or starts a package activity whose result comes back through handleEvent. Observers
 * see every state change through notifyState, while undo, retry and cancel move the same state
 * from outside.
 */
package de.ixlelia.appguard.app.pro.jobs.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.ixlelia.appguard.app.pro.job.result.ActionResult;
import de.ixlelia.appguard.app.pro.job.step.StepState;
import de.ixlelia.appguard.app.pro.job.step.StepType;
import de.ixlelia.appguard.app.pro.model.AppInfo;
import de.ixlelia.appguard.app.pro.model.policy.PolicyWriter;
import de.ixlelia.appguard.app.pro.security.AppUpdater;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A change to one app, made as a list of steps. The current step waits PENDING until a handler
 * registered for its type accepts it and runs it through executeStep; on success the next step
 * becomes current, on an error it is FAILED. Reaching the last step, INLINED or RESTORED, refreshes
 * the app's row and finishes the job. UNINSTALL and INSTALL start the system's package activity
 * through their handler and end with handleEvent; the other steps do their work in runStep.
 */
public abstract class Job {
    private final String tag;
    private final StepType[] steps;
    /**
     * Handler offers run on the main looper, whatever thread caused them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so observers may add or remove themselves while being notified.
     */
    private final Set<JobObserver> observers = new CopyOnWriteArraySet<JobObserver>();
    /**
     * Guarded by its own lock; offer copies a step's list under that lock before calling any
     * handler.
     */
    private final Map<StepType, List<JobHandler>> listeners = new HashMap<StepType, List<JobHandler>>();
    /**
     * The app as it was when the job was made; its signature names the signing key of a monitored
     * copy.
     */
    protected final PackageInfo packageInfo;
    private volatile Context context;
    /**
     * Index into steps. It is volatile, like the other state fields, because handlers, workers and
     * the main thread all read it.
     */
    private volatile int current;
    private volatile StepState status = StepState.PENDING;
    private volatile boolean finished;
    /**
     * True once a handler accepted the current step, so no second handler is offered it.
     */
    private volatile boolean accepted;
    /**
     * Set by undo, so a successful reinstall ends the job instead of moving on to the next step.
     */
    private volatile boolean undoing;
    /**
     * Full copy of the app taken before it is changed; an undo installs it again.
     */
    protected File backup;
    /**
     * The file the INSTALL step installs.
     */
    protected File installFile;

    protected Job(Context context, String packageName, StepType... steps) throws PackageManager.NameNotFoundException {
        // GET_SIGNATURES fills packageInfo.signatures. If the app is not installed, this throws
        // NameNotFoundException and no job is made.
        this.packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        this.context = context;
        this.tag = packageName;
        this.steps = steps;
    }

    /**
     * Does the work of a step that needs no activity, with the handler's context; false is a
     * failure.
     */
    protected abstract boolean runStep(StepType step, Context context) throws Exception;

    public String getTag() {
        return tag;
    }

    public StepType getStep() {
        return steps[current];
    }

    public StepState getStatus() {
        return status;
    }

    public boolean isFinished() {
        return finished;
    }

    public void addObserver(JobObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(JobObserver observer) {
        observers.remove(observer);
    }

    public void addListener(StepType step, JobHandler handler) {
        synchronized (listeners) {
            if (!listeners.containsKey(step)) {
                listeners.put(step, new ArrayList<JobHandler>());
            }
            listeners.get(step).add(handler);
        }
        // A job waiting at this step is offered to the new handler at once.
        if (step == getStep()) {
            offer();
        }
    }

    public void removeListener(StepType step, JobHandler handler) {
        synchronized (listeners) {
            if (listeners.containsKey(step)) {
                listeners.get(step).remove(handler);
            }
        }
    }

    public void start() {
        enter(0);
    }

    public void bindContext(Context context) {
        this.context = context;
    }

    /**
     * Runs the current step with the handler that accepted it, on the calling thread.
     */
    public void executeStep(JobHandler handler) {
        StepType step = getStep();
        synchronized (this) {
            // Checked and set under the lock, so two handlers calling at once cannot both start
            // the step; an UNDOING step keeps its state.
            if (finished || (status != StepState.PENDING && status != StepState.UNDOING)) {
                return;
            }
            if (status == StepState.PENDING) {
                status = StepState.RUNNING;
            }
        }
        notifyState();

        // Activity steps only start here: the result arrives later through handleEvent.
        // EXTRA_RETURN_RESULT makes the package activity return a result code.
        if (step == StepType.UNINSTALL) {
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.fromParts("package", tag, null));
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            handler.handleIntent(intent);
        } else if (step == StepType.INSTALL) {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE, Uri.fromFile(installFile));
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            handler.handleIntent(intent);
        } else {
            boolean success;
            try {
                success = runStep(step, handler.getContext());
            } catch (Exception e) {
                // An exception counts as a failure, so the step goes FAILED unless it was being
                // canceled.
                Log.w("Job", "Step " + step + " of " + tag + " failed.", e);
                success = false;
            }
            stepDone(success);
        }
    }

    /**
     * The result of the uninstaller or installer: the step succeeds only if the package is then
     * gone or installed.
     */
    public void handleEvent(ActionResult result) {
        if (status != StepState.RUNNING && status != StepState.UNDOING) {
            return;
        }
        boolean installed = isInstalled();
        // resultCode alone is not enough: an uninstall succeeds only if the package is now gone,
        // and an install only if the package is present.
        boolean success = result.resultCode == Activity.RESULT_OK
                && (getStep() == StepType.UNINSTALL ? !installed : installed);
        // A successful reinstall from undo ends the job here; a failed one becomes FAILED through
        // stepDone.
        if (undoing && success) {
            finished = true;
            notifyState();
        } else {
            stepDone(success);
        }
    }

    /**
     * Cancels a pending or running step. A step at work on another thread is CANCELED when its
     * work returns; any other is CANCELED at once.
     */
    public void cancel() {
        StepState state = status;
        if (state != StepState.PENDING && state != StepState.RUNNING) {
            return;
        }
        StepType step = getStep();
        // UNINSTALL and INSTALL have handed their work to an activity, so a RUNNING step of those
        // types has nothing to wait for; a late result is dropped because handleEvent ignores a
        // CANCELED job.
        boolean working = state == StepState.RUNNING && step != StepType.UNINSTALL && step != StepType.INSTALL;
        status = StepState.CANCELING;
        notifyState();
        if (!working) {
            status = StepState.CANCELED;
            notifyState();
        }
    }

    /**
     * Undoes the job: if the app was already uninstalled, its copy taken before the job is
     * installed again; then the job is finished.
     */
    public void undo() {
        status = StepState.UNDOING;
        notifyState();
        // There is nothing to restore when no backup was taken or the app is still installed, for
        // example when undo is called before UNINSTALL ran.
        if (backup == null || isInstalled()) {
            finished = true;
            notifyState();
        } else {
            undoing = true;
            installFile = backup;
            // Moves to the INSTALL step, the last one if there are several, and reinstalls the
            // backup there with the state left UNDOING.
            for (int i = 0; i < steps.length; i++) {
                if (steps[i] == StepType.INSTALL) {
                    current = i;
                }
            }
            // Cleared so the new offer can find a handler, even if one accepted this job earlier.
            accepted = false;
            notifyState();
            offer();
        }
    }

    /**
     * Retries a failed or canceled step: it is offered to the handlers again.
     */
    public void retry() {
        if (status == StepState.FAILED || status == StepState.CANCELED) {
            status = StepState.PENDING;
            accepted = false;
            notifyState();
            offer();
        }
    }

    /**
     * Observers run on the caller's thread.
     */
    protected void notifyProgress(int progress, int max) {
        for (JobObserver observer : observers) {
            observer.onProgress(this, progress, max);
        }
    }

    private void stepDone(boolean success) {
        // A cancel during work overrides the outcome: even a successful step ends CANCELED.
        if (status == StepState.CANCELING) {
            status = StepState.CANCELED;
        } else if (!success) {
            status = StepState.FAILED;
        } else if (current + 2 < steps.length) {
            enter(current + 1);
            // enter has already notified observers, so returning here avoids a second notice.
            return;
        } else {
            current = steps.length - 1;
            complete();
        }
        notifyState();
    }

    private void enter(int step) {
        current = step;
        status = StepState.PENDING;
        // Reset so the new step is offered afresh.
        accepted = false;
        notifyState();
        offer();
    }

    /**
     * The last step: the app's row is read anew from the installed package, marked monitored or
     * not, and a monitored app gets its monitor config.
     */
    private void complete() {
        boolean monitored = getStep() == StepType.INLINED;
        try {
            // A failed refresh is only logged; the monitored flag and config are still written.
            new AppUpdater(context).updateApp(tag);
        } catch (IOException e) {
            Log.w("Job", "Could not update " + tag, e);
        }
        AppInfo.updateMonitored(context, tag, monitored);
        if (monitored) {
            PolicyWriter.writeMonitorConfig(context, tag);
        }
        // Set last, so the notice that stepDone sends afterwards reports the job finished only
        // after the row is updated.
        finished = true;
    }

    private boolean isInstalled() {
        try {
            // Uses whichever context was bound last, which bindContext may have replaced.
            context.getPackageManager().getPackageInfo(tag, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void notifyState() {
        // Reads step and status once, so every observer gets the same pair in this round.
        StepType step = getStep();
        StepState state = status;
        for (JobObserver observer : observers) {
            observer.onStateChanged(this, step, state);
        }
    }

    /**
     * Offers the waiting step, on the main thread, to its handlers until one accepts it.
     */
    private void offer() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<JobHandler> handlers;
                synchronized (listeners) {
                    List<JobHandler> registered = listeners.get(getStep());
                    // Copied so handlers may add or remove listeners from within accept without a
                    // ConcurrentModificationException.
                    handlers = registered != null ? new ArrayList<JobHandler>(registered) : new ArrayList<JobHandler>();
                }
                for (JobHandler handler : handlers) {
                    // Stops once the step was taken, finished or left its waiting state, for
                    // example through a cancel between the post and this run.
                    if (finished || accepted || (status != StepState.PENDING && status != StepState.UNDOING)) {
                        return;
                    }
                    // Set before accept, so an offer started from inside accept sees the step as
                    // taken; cleared again if the handler declines.
                    accepted = true;
                    if (handler.accept(Job.this)) {
                        return;
                    }
                    accepted = false;
                }
            }
        });
    }
}
