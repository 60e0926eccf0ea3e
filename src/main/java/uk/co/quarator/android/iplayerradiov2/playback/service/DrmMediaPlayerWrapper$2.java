package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.drm.DrmMediaPlayer;
import uk.co.quarator.drm.DrmPlayerInfoListener;
import uk.co.quarator.android.media.MediaPlayerApi;

/**
 * Forwards DRM player info events to a MediaPlayerApi.InfoListener and drops the player argument. what,
 * extra and the returned boolean pass through unchanged.
 */
class DrmMediaPlayerWrapper$2 implements DrmPlayerInfoListener {

	/** Instance of the DrmMediaPlayerWrapper.*/
	final DrmMediaPlayerWrapper drmMediaPlayerWrapper;
	/** Instance of the MediaPlayerApi.InfoListener.*/
	final MediaPlayerApi.InfoListener onInfoListener;

	DrmMediaPlayerWrapper$2(DrmMediaPlayerWrapper drmMediaPlayerWrapper, MediaPlayerApi.InfoListener onInfoListener) {
		super();
		this.drmMediaPlayerWrapper = drmMediaPlayerWrapper;
		this.onInfoListener = onInfoListener;
	}

	@Override
	public boolean onInfo(DrmMediaPlayer player, int what, int extra) {
		return onInfoListener.onInfo(what, extra);
	}

}
