/*
 * Holds the rights values as read-only fields: there are getters only, so an instance that nothing
 * has filled in reads a count of 0, times of 0 and false.
 */
package com.cytavex.drm;

/**
 * Rights of a licence, filled in by the DRM agent's check_rights: play count, validity window (ms)
 * and whether they change once played.
 */
public class Constraints {
    private int count;
    private long start;
    private long end;
    private boolean changeAfterFirstPlay;

    public int getCount() {
        return count;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public boolean isChangeAfterFirstPlay() {
        return changeAfterFirstPlay;
    }
}
