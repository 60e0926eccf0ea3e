/*
 * Creates a Scheduler; HandlerSchedulerFactory returns a Handler-based one.
 */
package uk.co.quarator.android.iplayerradiov2.util;

public interface SchedulerFactory {
	Scheduler createScheduler();
}
