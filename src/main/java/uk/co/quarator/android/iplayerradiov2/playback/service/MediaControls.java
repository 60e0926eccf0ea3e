/*
 * Playback operations shared by the local and remote players: start, seek to a position or by an
 * offset for a given playable, stop, set volume, query state and set a playback event listener.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;
import uk.co.quarator.android.media.PlaybackState;

public interface MediaControls {

	void play();
	void seekTo(PlayableId id, int playheadMillis);
	void seekBy(PlayableId id, int deltaMillis);
	void stop();
	void setPlaybackEventListener(PlaybackListener playbackListener);
	void setVolume(float volume);
	boolean isPlaying();
	PlaybackState getState();
	void resetPosition();

}
