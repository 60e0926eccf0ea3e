/*
 * Supplies a new HandlerScheduler on each call, bound to the calling thread's Looper.
 */
package uk.co.quarator.android.iplayerradiov2.util;

public final class HandlerSchedulerFactory implements SchedulerFactory {
	@Override
	public Scheduler createScheduler() {
		return new HandlerScheduler();
	}
}
