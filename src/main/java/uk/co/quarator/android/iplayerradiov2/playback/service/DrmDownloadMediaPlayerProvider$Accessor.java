package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.drm.DrmMediaPlayer;
import uk.co.quarator.android.media.MediaPlayerApi;
import uk.co.quarator.android.player.mediaplayer.PlayerException;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadEntity;

// Requests the download's media player on a background thread and waits for the result.
class DrmDownloadMediaPlayerProvider$Accessor implements Runnable  {

	/**
	 * Written by the listener on another thread while it holds completeSignal.
	 */
	DrmMediaPlayer mediaPlayer;
	boolean complete;
	final Object completeSignal = new Object();
	private final DownloadEntity downloadEntity;

	DrmDownloadMediaPlayerProvider$Accessor(DownloadEntity downloadEntity) {
		this.downloadEntity = downloadEntity;
		mediaPlayer = null;

		final Thread thread = new Thread(this);
		// The thread is started before the wait. If the listener finishes first, complete is
		// already true and the wait is skipped.
		thread.start();

		waitForCompletion();
	}

	public MediaPlayerApi getMediaPlayer() throws PlayerException {
		// Null here means creation failed, the 10 second wait ran out, or the wait was
		// interrupted.
		if(mediaPlayer == null) {
			throw new PlayerException();
		}

		return new DrmMediaPlayerWrapper(mediaPlayer);
	}

	// Blocks until the listener reports a result or the wait times out.
	private void waitForCompletion() {
		synchronized (completeSignal) {
			if(!complete) {
				try { completeSignal.wait(10000); } catch (InterruptedException exception) {} // 10 second timeout prevents waiting forever											
			}
		}
	}

	@Override
	public void run() {
		downloadEntity.requestMediaPlayer(new DrmDownloadMediaPlayerProvider$Accessor$1(this));
	}
}
