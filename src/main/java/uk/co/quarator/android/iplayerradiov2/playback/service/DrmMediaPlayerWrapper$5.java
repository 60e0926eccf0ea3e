package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.drm.DrmMediaPlayer;
import uk.co.quarator.drm.DrmPlayerSeekCompleteListener;
import uk.co.quarator.android.media.player.PlayerSeekCompleteListener;

/**
 * Forwards the DRM seek-complete callback to a PlayerSeekCompleteListener. That listener takes no
 * arguments, so the player reference is dropped.
 */
class DrmMediaPlayerWrapper$5 implements DrmPlayerSeekCompleteListener {

	/** Instance of the DrmMediaPlayerWrapper.*/
	final DrmMediaPlayerWrapper drmMediaPlayerWrapper;
	/** Instance of the PlayerSeekCompleteListener.*/
	final PlayerSeekCompleteListener onSeekCompleteListener;

	DrmMediaPlayerWrapper$5(DrmMediaPlayerWrapper drmMediaPlayerWrapper, PlayerSeekCompleteListener onSeekCompleteListener) {
		super();
		this.drmMediaPlayerWrapper = drmMediaPlayerWrapper;
		this.onSeekCompleteListener = onSeekCompleteListener;
	}

	@Override
	public void onSeekComplete(DrmMediaPlayer player) {
		onSeekCompleteListener.onSeekComplete();
	}

}
