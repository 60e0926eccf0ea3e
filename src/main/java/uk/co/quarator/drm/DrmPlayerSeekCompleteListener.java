/*
 * DrmMediaPlayer calls this as soon as seekTo() has passed the position to the session.
 */
package uk.co.quarator.drm;

/**
 * Told when a seek is done.
 */
public interface DrmPlayerSeekCompleteListener {
    void onSeekComplete(DrmMediaPlayer player);
}
