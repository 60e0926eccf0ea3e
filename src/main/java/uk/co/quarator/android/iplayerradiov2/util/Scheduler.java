/*
 * Runs a runnable after a delay in milliseconds through post; cancel withdraws a runnable that is
 * still pending.
 */
package uk.co.quarator.android.iplayerradiov2.util;

public interface Scheduler {
	void cancel(Runnable runnable);

	void post(Runnable runnable, long delay);
}
