/*
 * TimeSource that reads the wall clock, in milliseconds since the epoch.
 */
package uk.co.quarator.android.iplayerradiov2.util;

public class SystemTimeSource implements TimeSource {
	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
