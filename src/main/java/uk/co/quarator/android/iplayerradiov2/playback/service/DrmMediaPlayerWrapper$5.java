package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.drm.DrmMediaPlayer;
import uk.co.quarator.drm.DrmPlayerSeekCompleteListener;
import uk.co.quarator.android.media.MediaPlayerApi;

/**
 * Forwards the DRM seek-complete callback to a MediaPlayerApi.SeekCompleteListener. That listener takes no
 * arguments, so the player reference is dropped.
 */
class DrmMediaPlayerWrapper$5 implements DrmPlayerSeekCompleteListener {

	/** Instance of the DrmMediaPlayerWrapper.*/
	final DrmMediaPlayerWrapper drmMediaPlayerWrapper;
	/** Instance of the MediaPlayerApi.SeekCompleteListener.*/
	final MediaPlayerApi.SeekCompleteListener onSeekCompleteListener;

	DrmMediaPlayerWrapper$5(DrmMediaPlayerWrapper drmMediaPlayerWrapper, MediaPlayerApi.SeekCompleteListener onSeekCompleteListener) {
		super();
		this.drmMediaPlayerWrapper = drmMediaPlayerWrapper;
		this.onSeekCompleteListener = onSeekCompleteListener;
	}

	@Override
	public void onSeekComplete(DrmMediaPlayer player) {
		onSeekCompleteListener.onSeekComplete();
	}

}
