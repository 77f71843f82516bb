/*
 * Runs jobs one after another on a dedicated background thread. accept() appends a job to a
 * lock-free queue and notifies on the queue's monitor. run() polls jobs and calls each one's
 * executeStep with this thread as its JobHandler, then waits on that monitor until another
 * accept() or shutdown() wakes it. shutdown() clears the running flag, so no new job starts and
 * the loop ends once woken. Jobs get the owning JobService as their Context, and handleIntent is
 * refused.
 */
package de.ixlelia.appguard.app.pro.service;

import android.content.Context;
import android.content.Intent;

import de.ixlelia.appguard.app.pro.jobs.core.Job;
import de.ixlelia.appguard.app.pro.jobs.core.JobHandler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class JobWorkerThread extends Thread implements JobHandler
{

    final JobService service;
    private boolean running;
    private final Queue<Job> queue;


    public JobWorkerThread(final JobService service)
    {
        super("JobService.WorkerThread");
        this.running = true;
        this.queue = new ConcurrentLinkedQueue<Job>();
        this.service = service;
    }


    @Override
    public void run()
    {
        try {
            while (running) {
                // The queue is drained before waiting; after shutdown(), no further job is started.
                while (queue.peek() != null && running) {
                    Job job = queue.poll();
                    // Runs on this thread, so a long step delays every job queued behind it.
                    job.executeStep(this);
                }
                synchronized(queue) {
                    // A job accepted since the check above must not wait for the next one.
                    if (queue.peek() == null && running) {
                        queue.wait();
                    }
                }
            }
        }
        catch (InterruptedException e) {
            // Interrupted: the worker ends.
        }
    }


    public void shutdown()
    {
        running = false;
        synchronized(queue) {
            queue.notify();
        }
    }


    @Override
    public boolean accept(final Job job)
    {
        queue.add(job);
        synchronized(queue) {
            queue.notify();
        }
        // Always true, since the queue has no bound.
        return true;
    }


    @Override
    public Context getContext()
    {
        return service;
    }


    @Override
    public void handleIntent(final Intent intent)
    {
        throw new UnsupportedOperationException("ApplicationJobContext does not support startActivityForResult().");
    }

}
