/*
 * Callbacks for one playback, keyed by its id, covering state changes, position and duration
 * updates, errors and completion.
 */
package uk.co.quarator.android.media;

public interface PlaybackListener2 {
    void onPlayerStateUpdated(String playbackId, PlaybackState newState, PlaybackState oldState);

    void onPositionUpdate(String playbackId, int position, int duration);

    void onPlaybackError(String playbackId);

    void onPlaybackComplete(String playbackId);
}
