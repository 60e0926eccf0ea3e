/*
 * Adapts a PlaybackController to the RetryMediaPlayerWrapper.InternalMediaPlayer interface by
 * forwarding each call to the wrapped controller; it keeps no state of its own.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.android.media.PlaybackController;
import uk.co.quarator.android.media.PlaybackListener2;

public final class BBCiPlayerRadioMediaPlayerWrapper implements RetryMediaPlayerWrapper.InternalMediaPlayer {
	private final PlaybackController bbcIPlayerRadioMediaPlayer;

	public BBCiPlayerRadioMediaPlayerWrapper(PlaybackController internalPlayer) {
		this.bbcIPlayerRadioMediaPlayer = internalPlayer;
	}

	@Override
	public void setPlayable(BBCiPlayerRadioPlayableItem playable) {
		// The playable item is a MediaSource subclass, so it goes straight to setMediaSource.
		bbcIPlayerRadioMediaPlayer.setMediaSource(playable);
	}

	@Override
	public void addPlaybackEventListener(PlaybackListener2 eventListener) {
		bbcIPlayerRadioMediaPlayer.addListener(eventListener);
	}

	@Override
	public void seekTo(int position) {
		bbcIPlayerRadioMediaPlayer.seekTo(position);
	}

	@Override
	public void start() {
		bbcIPlayerRadioMediaPlayer.start();
	}

	@Override
	public void stop() {
		bbcIPlayerRadioMediaPlayer.stop();
	}

	@Override
	public void setVolume(float volume) {
		bbcIPlayerRadioMediaPlayer.setVolume(volume);
	}

	@Override
	public void release() {
		bbcIPlayerRadioMediaPlayer.release();
	}
}
