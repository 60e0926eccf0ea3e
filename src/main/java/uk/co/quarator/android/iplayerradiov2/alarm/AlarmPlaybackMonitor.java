/*
 * Watches playback for a while after the alarm fires. It registers a playback listener and posts a
 * timeout task. Entering PLAYING applies the alarm volume through the volume target. A playback
 * error, or a timeout that finds playback not PLAYING, calls the auto-stop callback. After an
 * error or a timeout the monitor stops listening, and only a new start arms it again.
 */
package uk.co.quarator.android.iplayerradiov2.alarm;

import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.playback.util.PlaybackListenerAdaptor;
import uk.co.quarator.android.iplayerradiov2.util.Scheduler;

public final class AlarmPlaybackMonitor {

	private final Scheduler handler;
	private final AutoStopCallback listener;
	/**
	 * Not final, so setPlaybackService can swap it; the listener is added to and removed from
	 * whichever service is held at that moment.
	 */
	private PlaybackService playbackService;
	private final PlaybackListenerAdaptor playbackListener = new PlaybackEventListener();
	private final VolumeTarget volumeRamp;
	private final VolumeSupplier volumeSupplier;

	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			onTimeout();
		}
	};

	public AlarmPlaybackMonitor(final Scheduler handler,
								final AutoStopCallback listener,
								final PlaybackService playbackService,
								final VolumeTarget volumeRamp,
								final VolumeSupplier volumeSupplier) {
		this.handler = handler;
		this.listener = listener;
		this.playbackService = playbackService;
		this.volumeRamp = volumeRamp;
		this.volumeSupplier = volumeSupplier;
	}

	/**
	 * stop runs first, so a repeated start does not leave an earlier timeout pending or an earlier
	 * registration in place.
	 */
	public void start() {
		stop();
		playbackService.addPlaybackListener(playbackListener);
		// The timeout task is posted with a delay of 20_000 through the injected Scheduler.
		handler.post(timeoutTask, 20_000);
	}

	public void stop() {
		cancelTimeout();
		removeListener();
	}

	private class PlaybackEventListener extends PlaybackListenerAdaptor {

		@Override
		public void onPlayerStateUpdated(PlayableId playable, PlaybackState newState, PlaybackState oldState) {
			onPlayerStateChanged(newState);
		}

		@Override
		public void onPlaybackError(PlayableId playable, PlaybackListener.ErrorReason reason) {
			handlePlaybackError();
		}
	}

	/**
	 * The pending timeout is also cancelled, so one start reports auto-stop once on this path
	 * instead of again when the timeout runs.
	 */
	private void handlePlaybackError() {
		listener.onAutoStop();

		cancelTimeout();
		removeListener();
	}

	/**
	 * Auto-stop happens only when playback has not reached PLAYING. The listener is removed in
	 * both cases, so later PLAYING transitions no longer reapply the volume.
	 */
	private void onTimeout() {
		if (playbackService.getPlaybackState() != PlaybackState.PLAYING) {
			listener.onAutoStop();
		}

		removeListener();
	}

	private void onPlayerStateChanged(final PlaybackState newState) {
		// Fires on moving into PLAYING, using the state entered.
		if (newState == PlaybackState.PLAYING) {
			volumeRamp.setVolume(volumeSupplier.getVolume());
		}
	}

	private void removeListener() {
		playbackService.removePlaybackListener(playbackListener);
	}

	private void cancelTimeout() {
		handler.cancel(timeoutTask);
	}

	public interface AutoStopCallback {

		void onAutoStop();

	}

	public void setPlaybackService(final PlaybackService playbackService) {
		this.playbackService = playbackService;
	}

	public interface VolumeSupplier {
		float getVolume();
	}
}
