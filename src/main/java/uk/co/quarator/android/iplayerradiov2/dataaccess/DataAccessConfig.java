/*
 * Supplies what the data-access layer needs from its environment: feed and config URLs, cache
 * directories and water marks, retry timings, connection state, screen density and shared stores.
 * FeedManager reads the max age, density, storage and feed URL once in its constructor and
 * forwards most of the rest on demand through its FeedContext.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess;

import java.io.File;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache2.CacheStore;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memcache.Cache2;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate.RecentTracksProvider;

public interface DataAccessConfig
{
	public abstract String getFeedUrl();
	public abstract String getVersionedConfigUrl();
	
	public abstract String getRootDir();
	public abstract int getMaxConsecutiveOfflineFailures();
	public abstract long getRequestStartWindow();
	public abstract long getOfflineDelay();
	public abstract int getInitialOnlineDelay();
	public abstract int getOnlineDelayMultiplier();
	public abstract int getDefaultConnectionTimeout();
	public abstract String getUserAgent();
	public abstract long getMaxAge();
	public abstract long getDefaultFileCacheLowWaterMark();
	public abstract long getDefaultFileCacheHighWaterMark();
	public abstract File getOnlineCacheDir();
	public abstract File getOfflineCacheDir();
	public abstract int getScreenDensity();
	public abstract boolean isOverrideEnabled();
	public abstract boolean isConnected();
	public abstract boolean isWifiConnected();
	public abstract boolean hasHighPixelCount();
	/**
	 * FeedManager calls this once for each of its two file caches, online and offline.
	 */
	public abstract CacheStore createCacheStore();
	public abstract Cache2 getStorage();
	public abstract int getMaxThumbnailImageSize();
	public abstract int getMaxPodcastImageSize();
	public abstract RecentTracksProvider getRecentTracksProvider();
}
