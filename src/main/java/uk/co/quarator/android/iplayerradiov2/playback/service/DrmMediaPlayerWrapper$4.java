package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.drm.DrmMediaPlayer;
import uk.co.quarator.drm.DrmPlayerCompletionListener;
import uk.co.quarator.android.media.MediaPlayerApi;

/**
 * Forwards the DRM completion callback to a MediaPlayerApi.CompletionListener. That listener takes no
 * arguments, so the player reference is dropped.
 */
class DrmMediaPlayerWrapper$4 implements DrmPlayerCompletionListener {

	/** Instance of the DrmMediaPlayerWrapper.*/
	final DrmMediaPlayerWrapper drmMediaPlayerWrapper;
	/** Instance of the MediaPlayerApi.CompletionListener.*/
	final MediaPlayerApi.CompletionListener onCompletionListener;

	DrmMediaPlayerWrapper$4(DrmMediaPlayerWrapper drmMediaPlayerWrapper, MediaPlayerApi.CompletionListener onCompletionListener) {
		super();
		this.drmMediaPlayerWrapper = drmMediaPlayerWrapper;
		this.onCompletionListener = onCompletionListener;
	}

	@Override
	public void onCompletion(DrmMediaPlayer player) {
		onCompletionListener.onCompletion();
	}

}
