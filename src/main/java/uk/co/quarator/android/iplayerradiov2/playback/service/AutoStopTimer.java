/*
 * Schedules automatic stops. The timer listens to the PlaybackManager for stop times and posts a
 * single runnable on the Scheduler that calls triggerAutoStopIfSet when the time arrives. A new
 * time replaces any pending runnable, and a completed or cancelled stop removes it. The
 * constructor registers the listener and schedules any stop time already held in the store.
 * release unregisters the listener and cancels the pending runnable.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.android.iplayerradiov2.application.SeekPositionHolder;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.util.Scheduler;

public final class AutoStopTimer {

	private final PlaybackManager playbackManager;
	private final MyAutoStopListener autoStopListener = new MyAutoStopListener();
	private final Scheduler handler;
	private final Runnable triggerSleepTimeRunnable = new AutoStopRunnable();

	public AutoStopTimer(PlaybackManager playbackManager, SeekPositionHolder autoStopTimeStore, Scheduler handler) {
		this.playbackManager = playbackManager;
		this.handler = handler;

		this.playbackManager.addAutoStopListener(autoStopListener);
		// Picks up a stop time that was stored before this timer was created.
		if (autoStopTimeStore.hasSeekPosition()) {
			autoStopListener.onAutoStopSet(autoStopTimeStore.getSeekPosition());
		}
	}

	private void cancelCallback() {
		handler.cancel(triggerSleepTimeRunnable);
	}

	public void release(){
		playbackManager.removeAutoStopListener(autoStopListener);
		cancelCallback();
	}

	private class AutoStopRunnable implements Runnable {
		@Override
		public void run() {
			playbackManager.triggerAutoStopIfSet();
		}
	}

	private class MyAutoStopListener implements PlaybackService.AutoStopListener {

		@Override
		public void onAutoStopSet(long timeToStopMillis) {
			// Cancelling first keeps at most one pending trigger, even when the time is set
			// repeatedly.
			cancelCallback();
			// timeToStopMillis is an absolute wall-clock time, so it is turned into a delay; a
			// stop 30 minutes from now gives 1,800,000.
			long delay = timeToStopMillis - System.currentTimeMillis();
			handler.post(triggerSleepTimeRunnable, delay);
		}

		@Override
		public void onAutoStop(boolean autoStopSuccessful) {
			cancelCallback();
		}

		@Override
		public void onAutoStopCancelled() {
			cancelCallback();
		}
	}
}
