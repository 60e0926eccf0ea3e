package uk.co.quarator.android.iplayerradiov2.dataaccess.cache;

import uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher.RemoteFetcher;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.network.HeaderProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.network.NetworkAccessor;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memcache.Cache2;

/**
 * Bundles together the various things you need in order to create a provider
 */
public interface CacheSettings {

	/**
	 * Each getter supplies one piece of configuration to the factories that assemble provider
	 * chains.
	 */
	Cache2 getCacheStore();

	CachableProvider<ByteSource> getProvider();
	
	RemoteFetcher<ByteSource> getPrimaryFetcher();
	
	RemoteFetcher<ByteSource> getFallbackFetcher();
	
	/**
	 * When retainMetadata is false, callers pass a null header provider, as ProviderFactory does
	 * for the fallback chain.
	 */
	CachableProvider<ByteSource> createProvider(boolean retainMetadata);

	CachableProvider<ByteSource> createProvider(boolean retainMetadata, HeaderProvider headerProvider);

	NetworkAccessor.Revalidator getCachePolicy();
	
	int getDefaultConnectionTimeout();

	long getInitialOnlineDelay();
	
	int getOnlineDelayMultiplier();

	int getNearestSupportedDensity();
	
	String getUserAgent();

	long getCacheMaxAge();

	boolean isConnected();

	int getMaxConsecutiveOfflineFailures();

	long getRequestStartWindow();

	long getOfflineDelay();

	/**
	 * Wraps a byte provider in one that yields bitmaps; ProviderFactory sets its density
	 * right after creating it.
	 */
	RefreshableProvider createRefreshableProvider(CachableProvider<ByteSource> inputProvider);
}
