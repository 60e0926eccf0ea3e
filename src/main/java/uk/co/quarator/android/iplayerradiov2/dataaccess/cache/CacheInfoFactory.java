/*
 * Builds a RetryPolicy from the delay, failure-limit and start-window values in CacheSettings,
 * plus the current time in milliseconds.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cache;

import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.RetryPolicy;

public final class CacheInfoFactory {

	public static RetryPolicy create(CacheSettings settings) {
		return new RetryPolicy(
				settings.getInitialOnlineDelay(), 
				settings.getOnlineDelayMultiplier(), 
				settings.getOfflineDelay(), 
				settings.getMaxConsecutiveOfflineFailures(), 
				System.currentTimeMillis(), 
				settings.getRequestStartWindow());
	}
	
}
