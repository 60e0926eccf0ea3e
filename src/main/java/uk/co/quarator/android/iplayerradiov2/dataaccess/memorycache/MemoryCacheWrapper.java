/*
 * Adapts a MemoryCache to the Cache interface, using the URL's external form as the key for every
 * operation. A lookup miss becomes a NotInCacheException, while add and refresh both store the
 * given Cachable, replacing any entry under that key, and return it unchanged.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.memorycache;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachelayer.Cache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.InvalidStorageHintException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.util.Log;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

/**
 * Wraps a MemoryCache, keyed by request URL,
 * to provide memory caching facilities
 */
public class MemoryCacheWrapper<T> implements Cache<T> {

	private static final String TAG = MemoryCacheWrapper.class.getName();

	MemoryCache mMemCache;

	public MemoryCacheWrapper(MemoryCache memCache){
		mMemCache = memCache;
	}

	@NotNull
	@Override
	public Cachable<T> getCachable(Request request) throws NotInCacheException, InvalidStorageHintException {
		final String key = request.getUrl().toExternalForm();
		Cachable<T> result = mMemCache.getCachable(key);
		if (result == null){
			// A null from the memory cache becomes an exception, keeping the @NotNull promise on
			// the return value.
			throw new NotInCacheException();
		}
		return result;
	}

	@NotNull
	@Override
	public Cachable<T> addCachable(URL url, int cacheClearancePriority, Cachable<T> cachable)
			throws ModelProviderException {
		// The clearance priority is not passed on to the memory cache.
		mMemCache.putCachable(url.toExternalForm(), cachable);
		return cachable;
	}

	@NotNull
	@Override
	public Cachable<T> refreshCachable(URL url, int cacheClearancePriority, Cachable<T> cachable)
			throws ModelProviderException {
		mMemCache.putCachable(url.toExternalForm(), cachable);
		return cachable;
	}

	@Override
	public boolean validForHint(int storageHint) {
		// Accepts every storage hint.
		return true;
	}

	public void clearCache() {
		mMemCache.clearAll();
	}

	@Override
	public void responseInvalid(Request request) {
        Log.w(TAG, "Response invalid, removing, for URL " + request.getUrl().toExternalForm());
		// Uses the same key form as getCachable, so the next lookup for this request misses.
		mMemCache.removeCachable(request.getUrl().toExternalForm());
	}
}
