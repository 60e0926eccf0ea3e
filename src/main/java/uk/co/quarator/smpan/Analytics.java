/*
 * A single on/off switch read through isEnabled; SmpFactory supplies one that always returns
 * false.
 */
package uk.co.quarator.smpan;

/**
 * Whether seeking within a live stream's window is on. When it is, a live stream resumes where it
 * was paused instead of at the live edge, and a window longer than the default marks the stream
 * as seekable.
 */
public interface Analytics {
    boolean isEnabled();
}
