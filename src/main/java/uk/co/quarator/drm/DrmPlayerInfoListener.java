/*
 * Info callback taken by DrmMediaPlayer's setOnInfoListener, in the MediaPlayer manner.
 */
package uk.co.quarator.drm;

/**
 * Told of playback information; true when the listener handled it.
 */
public interface DrmPlayerInfoListener {
    boolean onInfo(DrmMediaPlayer player, int what, int extra);
}
