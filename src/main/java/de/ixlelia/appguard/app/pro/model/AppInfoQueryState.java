package de.ixlelia.appguard.app.pro.model;

import android.database.Cursor;

/**
 * This is a plain holder for two cursors, two indices and a score. It never opens or closes the
 * cursors, so closing them stays with whoever set them.
 */
public class AppInfoQueryState {
    private Cursor cursor;
    private Cursor detailCursor;
    private int firstIndex;
    private int secondIndex;
    private float score;

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setDetailCursor(Cursor detailCursor) {
        this.detailCursor = detailCursor;
    }

    public Cursor getDetailCursor() {
        return detailCursor;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public void setSecondIndex(int secondIndex) {
        this.secondIndex = secondIndex;
    }

    public int getSecondIndex() {
        return secondIndex;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getScore() {
        return score;
    }
}
