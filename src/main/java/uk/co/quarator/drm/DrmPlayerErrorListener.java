/*
 * DrmMediaPlayer always passes ERROR_PLAYBACK and extra 0 to this callback.
 */
package uk.co.quarator.drm;

/**
 * Told of a playback error; true when the listener handled it.
 */
public interface DrmPlayerErrorListener {
    boolean onError(DrmMediaPlayer player, int what, int extra);
}
