/*
 * Abstract source of the settings and shared services that cached providers depend on: retry
 * timing and failure limits, a network status checker, network accessors, file and memory caches,
 * bitmap transformers, a connection timeout, the user agent and the Android context. A subclass
 * supplies every value. The single concrete method, createDefaultTryToken, combines the retry
 * settings into a new TryToken.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.dataaccess.NetworkAccessor;
import uk.co.quarator.android.iplayerradio.dataaccess.TryToken;
import uk.co.quarator.android.iplayerradio.dataaccess.cache.Cache;
import uk.co.quarator.android.iplayerradio.dataaccess.cache.MemoryCache;
import uk.co.quarator.android.iplayerradio.dataaccess.transformer.BitmapTransformer;
import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;

public abstract class CachableProviderContext {
	public abstract NetworkAccessor.StatusChecker getStatusChecker();

	public abstract long getRequestStartWindow();

	public abstract int getOnlineDelayMultiplier();

	public abstract long getOfflineDelay();

	public abstract long getInitialOnlineDelay();

	public abstract int getMaxConsecutiveOfflineFailures();

	public abstract long getDefaultCacheTimeout();

	public abstract CachableProvider<ByteProvider> createNetworkAccessor();

	public abstract CachableProvider<ByteProvider> createNetworkAccessor(
			boolean binary);

	public abstract Cache<ByteProvider> getFileCache();

	public abstract MemoryCache getMemoryCache();

	public abstract int getDefaultConnectionTimeout();

	public abstract Context getAndroidContext();

	public abstract String getUserAgent();

	public abstract BitmapTransformer createBitmapTransformer(
			CachableProvider<ByteProvider> provider);

	public abstract BitmapTransformer createBitmapTransformer(
			CachableProvider<ByteProvider> provider, int size);

	public abstract int getNearestSupportedDensity();

	/**
	 * Final, so every subclass builds default tokens the same way. Each call reads all six
	 * settings again and stamps the new token with System.currentTimeMillis(), so a token created
	 * later carries a later start time.
	 */
	public final TryToken createDefaultTryToken() {
		return new TryToken(getInitialOnlineDelay(),
				getOnlineDelayMultiplier(), getOfflineDelay(),
				getMaxConsecutiveOfflineFailures(), System.currentTimeMillis(),
				getRequestStartWindow());
	}
}
