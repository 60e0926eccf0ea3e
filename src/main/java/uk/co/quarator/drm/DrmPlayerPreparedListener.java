/*
 * Called by DrmMediaPlayer once the session has loaded and its listeners are attached.
 */
package uk.co.quarator.drm;

/**
 * Told when the player is ready to start.
 */
public interface DrmPlayerPreparedListener {
    void onPrepared(DrmMediaPlayer player);
}
