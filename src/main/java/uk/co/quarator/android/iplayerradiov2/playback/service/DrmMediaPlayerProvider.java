/*
 * Supplies a DRM media player created elsewhere as a MediaPlayerApi and ignores the context and
 * url arguments.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.content.Context;

import uk.co.quarator.drm.DrmMediaPlayer;
import uk.co.quarator.android.media.MediaPlayerApi;
import uk.co.quarator.android.player.mediaplayer.PlayerProvider;

class DrmMediaPlayerProvider implements PlayerProvider {

	private final DrmMediaPlayer mediaPlayer;

	public DrmMediaPlayerProvider(DrmMediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	/**
	 * Each call returns a new wrapper, but every wrapper drives the same underlying player.
	 */
	@Override
	public MediaPlayerApi getMediaPlayer(Context context, String url) {
		// Wraps the player instance given at construction
		return new DrmMediaPlayerWrapper(mediaPlayer);
	}
}
