/*
 * Scheduler backed by an Android Handler on the thread that creates it, so delays run on the
 * Handler's uptime clock.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import android.os.Handler;

public final class HandlerScheduler implements Scheduler {

	Handler handler = new Handler();
	
	@Override
	public void post(Runnable runnable, long delay) {
		handler.postDelayed(runnable, delay);
	}

	@Override
	public void cancel(Runnable runnable) {
		// Removes every pending post of this runnable.
		handler.removeCallbacks(runnable);
	}
}
