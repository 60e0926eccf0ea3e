/*
 * Lets code post and cancel delayed Runnables through two methods.
 */
package uk.co.quarator.android.iplayerradiov2.util;

public interface HandlerInterface
{
	public abstract void removeCallbacks(Runnable runnable);

	public abstract void postDelayed(Runnable runnable, long delay);
}
