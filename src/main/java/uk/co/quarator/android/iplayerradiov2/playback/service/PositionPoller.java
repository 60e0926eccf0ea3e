/*
 * Calls the listener once a second while polling is active, by having a runnable post itself back
 * onto a Handler. The Handler binds to the looper of the thread that constructs the poller, so
 * construction must happen on a thread that has a looper, and each callback runs on that thread.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.os.Handler;

public class PositionPoller {
	
	private static final long POSITION_POLL_INTERVAL = 1000L;
	
	private final Handler handler;
	
	private final PositionUpdateListener positionUpdateListener;
	private Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			positionUpdateListener.onPositionUpdated();
			// Reschedules itself after each update, so polling continues until stopPositionPolling
			// removes the pending post.
			handler.postDelayed(pollRunnable, POSITION_POLL_INTERVAL);
		}
		
	};

	public PositionPoller(PositionUpdateListener positionUpdateListener) {
		this.positionUpdateListener = positionUpdateListener;
		handler = new Handler();
	}
	
	public void startPositionPolling() {
		// Removes any pending post first, so calling start twice keeps a single chain of polls.
		// The first update arrives one interval after starting, not at once.
		handler.removeCallbacks(pollRunnable);
		handler.postDelayed(pollRunnable, POSITION_POLL_INTERVAL);
	}
	
	public void stopPositionPolling() {
		handler.removeCallbacks(pollRunnable);
	}

	public interface PositionUpdateListener {
		void onPositionUpdated();
	}

}
