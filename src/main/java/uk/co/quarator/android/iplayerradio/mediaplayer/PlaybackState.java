/*
 * Three playback states, passed as old and new values to PlaybackEventListener.
 */
package uk.co.quarator.android.iplayerradio.mediaplayer;

public enum PlaybackState {
    IDLE, BUFFERING, PLAYING;
}
