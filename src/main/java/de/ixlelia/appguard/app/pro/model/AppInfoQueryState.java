package de.ixlelia.appguard.app.pro.model;

import android.database.Cursor;

/**
 * This is a plain holder for two cursors, two counts and a score. It never opens or closes the
 * cursors, so closing them stays with whoever set them.
 */
public class AppInfoQueryState {
    private Cursor recentlyInstalledCursor;
    private Cursor recommendedCursor;
    private int appCount;
    private int monitoredCount;
    private float score;

    public void setRecentlyInstalledCursor(Cursor recentlyInstalledCursor) {
        this.recentlyInstalledCursor = recentlyInstalledCursor;
    }

    public Cursor getRecentlyInstalledCursor() {
        return recentlyInstalledCursor;
    }

    public void setRecommendedCursor(Cursor recommendedCursor) {
        this.recommendedCursor = recommendedCursor;
    }

    public Cursor getRecommendedCursor() {
        return recommendedCursor;
    }

    public void setAppCount(int appCount) {
        this.appCount = appCount;
    }

    public int getAppCount() {
        return appCount;
    }

    public void setMonitoredCount(int monitoredCount) {
        this.monitoredCount = monitoredCount;
    }

    public int getMonitoredCount() {
        return monitoredCount;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getScore() {
        return score;
    }
}
