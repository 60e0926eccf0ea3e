package uk.co.quarator.android.media;

/**
 * Coarse states reported through PlaybackListener2.onPlayerStateUpdated as from/to pairs.
 */
public enum PlaybackState {
    IDLE, BUFFERING, PLAYING;
}
