package uk.co.quarator.android.media;

/**
 * Coarse states reported through PlaybackListener2.onPlayerStateUpdated as pairs of new and old state.
 */
public enum PlaybackState {
    IDLE, BUFFERING, PLAYING;
}
