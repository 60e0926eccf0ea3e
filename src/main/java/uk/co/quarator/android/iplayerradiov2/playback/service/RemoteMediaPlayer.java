/*
 * Controls for playback on a remote receiver. It takes a Playable directly, with no provider, and
 * is told of remote playback state, receiver attachment and disconnection, and failures.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.android.iplayerradiov2.model.Playable;

public interface RemoteMediaPlayer extends MediaControls {

	void setPlayable(Playable playable);

	void remotePlayableUpdatedWithPodcast(Playable playable, String podcast);

	void remotePlayableUpdated(Playable playable);

	void onPlaybackCompleted();

	void onPlaying();

	void onBuffering();

	void onIdle();

	void onReceiverAttached();
	
	void onReceiverDisconnected();

	void onRemotePlaybackFailed();

}
