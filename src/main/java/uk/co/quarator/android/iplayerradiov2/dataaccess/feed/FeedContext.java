package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CacheSettings;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;

/**
 * <p>
 * A FeedContext is meant to represent the runtime context within which a
 * RequestFeed or ModelLoader should operate.
 * </p>
 * 
 */
public interface FeedContext extends CacheSettings {

	/**
	 * The context also supplies the cache settings, so any feed can use it to build RetryPolicy
	 * objects.
	 */
	Config getConfig();

	public boolean isWifiConnected();

	public boolean hasHighPixelCount();

	int getMaxThumbnailImageSize();

	int getMaxPodcastImageSize();

	String getTrackImageSize();

	String getRootDir();

	String getVersionedConfigUrl();
}
