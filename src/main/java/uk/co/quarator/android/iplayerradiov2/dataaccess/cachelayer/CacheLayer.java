/*
 * Serves items from a Cache where it can and otherwise from the next CachableProvider in the
 * chain, storing what that provider returns. getCachable first checks the storage hint, then asks
 * the cache. An expired item that is refreshable causes a request to the next provider carrying
 * the item's last-modified time and ETag. The reply goes to refreshCachable if it reports no
 * change, or to addCachable if it has changed. A missing item, or an expired one that cannot be
 * refreshed, is fetched from the next provider and added to the cache.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cachelayer;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachelayer.Cache.NotInCacheException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.InvalidStorageHintException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.util.Log;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class CacheLayer<T> implements CachableProvider<T> {

	private final static String TAG = CacheLayer.class.getCanonicalName();

	private Cache<T> mCache;
	private CachableProvider<T> mCachableProvider;

	public CacheLayer(Cache<T> cache, CachableProvider<T> dataProvider) {
		mCache = cache;
		mCachableProvider = dataProvider;
	}

	@Override
	@NotNull
	public Cachable<T> getCachable(Request request) throws ModelProviderException {
		// The hint is checked before anything else, so an unsupported hint throws
		// InvalidStorageHintException before the cache or the next provider is used.
		checkStorageHint(request);
		//Check cache exists for url and it isn't too old. Otherwise pass request on.
		Cachable<T> obj;
		try {
			obj = getFromCacheOrRefresh(request);
		} catch (NotInCacheException e) {
			obj = getFromNextProvider(request);
		}
		return obj;
	}

	protected void checkStorageHint(Request request) throws InvalidStorageHintException {
		if (!mCache.validForHint(request.getStorageHint())) {
			throw new InvalidStorageHintException("Request storage hint was not valid for accessing this resource ");
		}
	}

	@NotNull 
	private Cachable<T> getFromNextProvider(Request request) throws ModelProviderException {
		Cachable<T> fromCache = mCachableProvider.getCachable(request);
		// A null payload is rejected before it can be stored; this is an unchecked
		// IllegalStateException, not a ModelProviderException.
		if(fromCache.mObject == null)throw new IllegalStateException("Cachable object from up-chain provider is null: " + mCachableProvider.getClass().getName() + " Request URL: " + request.getUrl().toExternalForm());
		// The caller gets the object returned by addCachable, not the provider's object directly.
		return mCache.addCachable(request.getUrl(), request.getCacheClearancePriorty(), fromCache);
	}

	@NotNull 
	private Cachable<T> getFromCacheOrRefresh(Request request) throws ModelProviderException, NotInCacheException {
		Cachable<T> obj = mCache.getCachable(request);

		if (obj.hasExpired()) {
			obj = handleExpiredCachable(request, obj);
		}
		return obj;
	}

	@NotNull
	private Cachable<T> handleExpiredCachable(Request request, Cachable<T> expiredCachable) throws ModelProviderException, NotInCacheException {
		if (expiredCachable.isRefreshable()) {
			return getRefreshableCachable(request, expiredCachable);
		} else {
			throw new NotInCacheException();
		}
	}

	@NotNull
	private Cachable<T> getRefreshableCachable(Request request, Cachable<T> expiredCachable) throws ModelProviderException {
		Cachable<T> returnCachable;
		// The validators are written into the caller's Request itself, so they stay set on it
		// after this call returns.
		request.setLastModified(expiredCachable.mLastModified);
		request.setETag(expiredCachable.mETag);
		Cachable<T> refreshedCachable = mCachableProvider.getCachable(request);
		// A reply that has not changed is handed to refreshCachable as an update of the item
		// already cached; a changed reply replaces it through addCachable.
		if (!refreshedCachable.hasChanged()) {
			Log.d(TAG, "Cache passthrough refreshing cache data");
			returnCachable = mCache.refreshCachable(request.getUrl(), request.getCacheClearancePriorty(), refreshedCachable);
		} else {
			Log.d(TAG, "Cache passthrough renewing cache data");
			returnCachable = mCache.addCachable(request.getUrl(), request.getCacheClearancePriorty(), refreshedCachable);
		}
		return returnCachable;
	}

	@Override
	public void responseInvalid(Request request) {
		// The cache is told first and then the next provider, so every layer below this one also
		// sees the invalid response.
		mCache.responseInvalid(request);
		mCachableProvider.responseInvalid(request);
	}

}
