package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.drm.DrmMediaPlayer;
import uk.co.quarator.drm.DrmPlayerErrorListener;
import uk.co.quarator.android.media.MediaPlayerApi;

/**
 * Forwards DRM player errors to a MediaPlayerApi.ErrorListener and drops the player argument. what, extra
 * and the returned boolean pass through unchanged.
 */
class DrmMediaPlayerWrapper$1 implements DrmPlayerErrorListener {

	/** Instance of the DrmMediaPlayerWrapper.*/
	final DrmMediaPlayerWrapper drmMediaPlayerWrapper;
	/** Instance of the MediaPlayerApi.ErrorListener.*/
	final MediaPlayerApi.ErrorListener onErrorListener;

	DrmMediaPlayerWrapper$1(DrmMediaPlayerWrapper drmMediaPlayerWrapper, MediaPlayerApi.ErrorListener onErrorListener) {
		super();
		this.drmMediaPlayerWrapper = drmMediaPlayerWrapper;
		this.onErrorListener = onErrorListener;
	}

	@Override
	public boolean onError(DrmMediaPlayer player, int what, int extra) {
		return onErrorListener.onError(what, extra);
	}

}
