/*
 * Supplies the environment for cachable providers: network state, the memory and file caches,
 * default connection and cache timeouts, a user agent, and factories for network accessors and
 * bitmap transformers. It also supplies the retry settings that TryTokenFactory reads.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachelayer.Cache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memorycache.MemoryCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess.NetworkAccessor;
import uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess.RequestProperties;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.ByteProvider;

public interface CachableProviderContext {
    boolean isNetworkAvailable();

    MemoryCache getMemoryCache();

    Cache<ByteProvider> getFileCache();

    int getDefaultConnectionTimeout();

    long getDefaultCacheTimeout();

    CachableProvider<ByteProvider> createNetworkAccessor(boolean usingCacheTimes);

    NetworkAccessor.StatusChecker getStatusChecker();

    /**
     * TryTokenFactory reads these five retry settings once and passes them to TryToken's
     * constructor in this order, together with the current time.
     */
    long getInitialOnlineDelay();

    int getOnlineDelayMultiplier();

    long getOfflineDelay();

    int getMaxConsecutiveOfflineFailures();

    long getRequestStartWindow();

    String getUserAgent();

    CachableProvider<ByteProvider> createNetworkAccessor(boolean usingCacheTimes, RequestProperties requestProperties);

    IBitmapTransformer createBitmapTransformer(CachableProvider<ByteProvider> byteProvider);
    IBitmapTransformer createBitmapTransformer(CachableProvider<ByteProvider> byteProvider, int density);

    int getNearestSupportedDensity();

    CachableProvider<ByteProvider> createNetworkAccessor();
}
