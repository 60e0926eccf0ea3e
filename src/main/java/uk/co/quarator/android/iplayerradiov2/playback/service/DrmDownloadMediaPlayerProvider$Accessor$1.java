/*
 * Listener given to the download's media player request; it stores the outcome in its accessor and
 * wakes the thread waiting on completeSignal.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.drm.DrmMediaPlayer;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadMediaPlayerListener;

class DrmDownloadMediaPlayerProvider$Accessor$1 implements DownloadMediaPlayerListener {

	/** Instance of the accessor.*/
	final DrmDownloadMediaPlayerProvider$Accessor accessor;

	DrmDownloadMediaPlayerProvider$Accessor$1(DrmDownloadMediaPlayerProvider$Accessor accessor) {
		super();
		this.accessor = accessor;
	}

	@Override
	public void onMediaPlayerReady(DrmMediaPlayer mediaPlayer) {
		// Writing under the lock the waiter checks means a result that arrives before the wait
		// starts is still seen.
		synchronized (accessor.completeSignal) {
			accessor.mediaPlayer = mediaPlayer;				
			accessor.complete = true;
			accessor.completeSignal.notify();
		}		
		
	}

	@Override
	public void onMediaPlayerCreationFailed() {
		// On failure mediaPlayer stays null, so getMediaPlayer later throws PlayerException.
		synchronized (accessor.completeSignal) {
			accessor.complete = true;
			accessor.completeSignal.notify();
		}
		
	}

}
