package uk.co.quarator.android.iplayerradio.dataaccess.cache;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Wraps a provider with a cache: cached entries are returned directly, revalidated when expired,
 * and fresh provider results are stored.
 */
public class CacheLayer<T> implements CachableProvider<T> {

    private static final String TAG = CacheLayer.class.getCanonicalName();
    private CachableProvider<T> mCachableProvider;
    private Cache<T> mCache;

    public CacheLayer(Cache<T> cache, CachableProvider<T> dataProvider) {
        mCache = cache;
        mCachableProvider = dataProvider;
    }

    @Override
	public Cachable<T> getCachable(Request request) throws ModelProviderException {
        // A storage hint this cache does not accept yields null straight away, without consulting
        // the underlying provider either.
        if(!mCache.validForHint(request.getStorageHint())) {
            return null;
        }

        Cachable<T> cachable = mCache.getCachable(request);
        if (cachable != null) {
            // Yes - it is in our cache

            if (cachable.hasExpired()) {
                // but has expired

                if (cachable.isRefreshable()) {
                    // refreshable though (etag or a modified date attributes) - make a provider call to see if the data has changed
                    request.setLastModified(cachable.mLastModified);
                    request.setETag(cachable.mETag);

                    // The conditional request replaces the expired entry; if the provider returns
                    // null, null is returned and the cached copy is not used.
                    cachable = mCachableProvider.getCachable(request);

                    if (cachable != null) {
                        // An unchanged response only renews the existing entry, while changed data
                        // is stored again as a new cachable.
                        if (!cachable.hasChanged()) {
                            // same data so renew the cache
                            Log.d(TAG, "Cache passthrough refreshing cache data");
                            cachable = mCache.refreshCachable(request.getUrl(), request.getCacheClearancePriorty(), cachable);
                        }
                        else {
                            Log.d(TAG, "Cache passthrough renewing cache data");
                            cachable = mCache.addCachable(request.getUrl(), request.getCacheClearancePriorty(), cachable);
                        }
                    }
                }
                else {
                    // not refreshable and expired - just clear the cache
                    cachable = null;
                }
            }
        }
        else {
            // does not exist at all - needs to be retrieved
            cachable = mCachableProvider.getCachable(request);

            if(cachable != null) {
                // Yes - it was returned - add to our cache
                cachable = mCache.addCachable(request.getUrl(), request.getCacheClearancePriorty(), cachable);
            }
        }
        // Null here means a rejected hint, a provider miss, or expired data that could not be
        // revalidated.
        return cachable;
	}

    @Override
    public void responseInvalid(Request request) {
        // Both layers are told, so neither the cache nor the provider keeps serving the rejected
        // response.
        mCache.responseInvalid(request);
        mCachableProvider.responseInvalid(request);
    }
}
