/*
 * Holds one map from tag to job behind a single lock, so jobs and screens on different threads see
 * the same set.
 */
package de.ixlelia.appguard.app.pro.jobs.core;

import de.ixlelia.appguard.app.pro.job.step.StepType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The jobs of this process, by tag (the package name), so a screen opened later finds the job of
 * its app.
 */
public class JobRegistry {
    private static final JobRegistry instance = new JobRegistry();

    /**
     * Insertion order is kept, so getTags lists jobs in the order first registered; registering a
     * tag again replaces its job and keeps its place.
     */
    private final Map<String, Job> jobs = new LinkedHashMap<String, Job>();

    public static JobRegistry getInstance() {
        return instance;
    }

    public synchronized void register(Job job) {
        jobs.put(job.getTag(), job);
    }

    public synchronized void unregister(String tag) {
        jobs.remove(tag);
    }

    public synchronized Job getJob(String tag) {
        return jobs.get(tag);
    }

    public synchronized int size() {
        return jobs.size();
    }

    /**
     * Counts the registered jobs whose current step is the given one.
     */
    public synchronized int countActive(StepType step) {
        int count = 0;
        for (Job job : jobs.values()) {
            // The step is compared by identity, so a job counts only while that exact step is its
            // current one.
            if (job.getStep() == step) {
                count++;
            }
        }
        return count;
    }

    public synchronized List<String> getTags() {
        // Returns a copy, so callers may unregister while looping over it, as clearJobs in the
        // tests does.
        return new ArrayList<String>(jobs.keySet());
    }
}
