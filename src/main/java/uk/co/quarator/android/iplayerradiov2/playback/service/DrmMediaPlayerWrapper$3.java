package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.drm.DrmMediaPlayer;
import uk.co.quarator.drm.DrmPlayerPreparedListener;
import uk.co.quarator.android.media.MediaPlayerApi;

/**
 * Forwards the DRM prepared callback to a MediaPlayerApi.PreparedListener. That listener takes no
 * arguments, so the player reference is dropped.
 */
class DrmMediaPlayerWrapper$3 implements DrmPlayerPreparedListener {

	/** Instance of the DrmMediaPlayerWrapper.*/
	final DrmMediaPlayerWrapper drmMediaPlayerWrapper;
	/** Instance of the MediaPlayerApi.PreparedListener.*/
	final MediaPlayerApi.PreparedListener onPreparedListener;

	DrmMediaPlayerWrapper$3(DrmMediaPlayerWrapper drmMediaPlayerWrapper, MediaPlayerApi.PreparedListener onPreparedListener) {
		super();
		this.drmMediaPlayerWrapper = drmMediaPlayerWrapper;
		this.onPreparedListener = onPreparedListener;
	}

	@Override
	public void onPrepared(DrmMediaPlayer player) {
		onPreparedListener.onPrepared();	
	}

}
