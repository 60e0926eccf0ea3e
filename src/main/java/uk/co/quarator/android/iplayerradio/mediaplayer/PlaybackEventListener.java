/*
 * Callbacks a player issues for each episode, each naming the episode id: position and duration
 * ticks, state transitions, completion and errors.
 */
package uk.co.quarator.android.iplayerradio.mediaplayer;

/**
 * Listener for playback events of an episode.
 */
public interface PlaybackEventListener {
    void onPositionUpdate(String episodeId, int position, int duration);
    void onPlayerStateUpdated(String episodeId, PlaybackState oldState, PlaybackState newState);
    void onPlaybackComplete(String episodeId);
    void onPlaybackError(String episodeId);
}
