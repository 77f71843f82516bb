/*
 * Bundles an activity result for a job: resultCode is compared against Activity.RESULT_OK, data is
 * the returned intent and may be null, and Job.handleEvent reads only resultCode.
 */
package de.ixlelia.appguard.app.pro.job.result;

import android.content.Intent;

/**
 * The result of an activity a job started through its handler, handed back to the job.
 */
public class ActionResult {
    public final boolean completed;
    public final int resultCode;
    public final Intent data;

    public ActionResult(boolean completed, int resultCode, Intent data) {
        this.completed = completed;
        this.resultCode = resultCode;
        this.data = data;
    }
}
