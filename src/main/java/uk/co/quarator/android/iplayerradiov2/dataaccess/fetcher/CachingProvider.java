/*
 * Returns a Cachable from the fetcher's cache when the entry is present and unexpired. Otherwise
 * it asks the upstream provider and stores the result through the fetcher. getCachable first
 * checks the request flags against the fetcher and then tries the cache. A CacheMissException,
 * whether thrown by the cache lookup or by checkCached, sends the request upstream in full. An
 * expired entry that has an etag or last-modified value is refreshed by passing those validators
 * upstream. An expired entry flagged for revalidation on a cacheable request is returned as it is.
 * responseInvalid clears the fetcher's entry before passing the notice upstream.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.SimpleDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher.RemoteFetcher.CacheMissException;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

/**
 * Provides a fit-for-purpose cachable object
 *
 * @param <T> type of the cached value
 */
public final class CachingProvider<T> implements CachableProvider<T> {
	
	private static final String TAG = CachingProvider.class.getCanonicalName();
	private RemoteFetcher<T> fetcher;
	private CachableProvider<T> upstream;
	
	public CachingProvider(RemoteFetcher<T> fetcher, CachableProvider<T> upstream) {
		this.fetcher = fetcher;
		this.upstream = upstream;
	}

	@Override
	public Cachable<T> getCachable(FeedRequest feedRequest) throws BaseDataException {
		// Throws a SimpleDataException before any cache or upstream access if the fetcher rejects
		// the request's flags.
		validateRequest(feedRequest);
		try {
			return getFromCache(feedRequest);
		} catch (final CacheMissException ex) {
			return fetchFromUpstream(feedRequest);
		}
	}
	
	protected void validateRequest(FeedRequest feedRequest) throws SimpleDataException {
		if (!fetcher.validForHint(feedRequest.getFlags())) {
			throw new SimpleDataException("Request storage hint was not valid for accessing this resource ");
		}
	}

	private Cachable<T> fetchFromUpstream(FeedRequest feedRequest) throws BaseDataException {
		final Cachable<T> cachable = upstream.getCachable(feedRequest);
		// A null value from upstream is never stored; it raises an unchecked IllegalStateException
		// that names the upstream class and the URL.
		if (cachable.value == null) {
			throw new IllegalStateException("Cachable object from up-chain provider is null: " + upstream.getClass().getName() + " Request URL: " + feedRequest.getUrl().toExternalForm());  //$NON-NLS-1$//$NON-NLS-2$
		}
		return fetcher.addCachable(feedRequest.getUrl(), feedRequest.getCacheClearancePriority(), cachable);
	}

	private Cachable<T> getFromCache(FeedRequest feedRequest) throws CacheMissException, BaseDataException {
		Cachable<T> cached = fetcher.getCachableFromCache(feedRequest);
		if (!cached.isExpired()) {
			return cached;
		}
		return checkCached(feedRequest, cached);
	}

	private Cachable<T> checkCached(FeedRequest feedRequest,
			Cachable<T> cached) throws CacheMissException, BaseDataException {
		
		// Example: an expired entry with revalidate true, on a cacheable request, skips this block
		// and is returned stale. With revalidate false, the entry needs an etag or last-modified
		// value; without one, the miss causes a full upstream fetch.
		if (!cached.revalidate || !feedRequest.isCacheable()) {

			if (!cached.hasValidator()) {
				throw new CacheMissException();
			}
			
			cached = refreshCached(feedRequest, cached);
		}
		
		return cached;
	}

	private Cachable<T> refreshCached(FeedRequest feedRequest, Cachable<T> cached)
			throws BaseDataException {
		
		// The cached validators are copied onto the caller's FeedRequest object, so the upstream
		// provider receives them with the request.
		feedRequest.setLastModified(cached.lastModified);
		feedRequest.setEtag(cached.etag);

		final Cachable<T> fresh = upstream.getCachable(feedRequest);
		
		final Cachable<T> result;
		
		// An invalid result, such as one made by EmptyCachableBuilder, has no value, so it goes to
		// revalidateCachable. A valid result is stored through addCachable, just like a fresh
		// fetch.
		if (!fresh.isValid()) {
			Logger.debug(TAG, "Cache passthrough refreshing cache data"); //$NON-NLS-1$
			result = fetcher.revalidateCachable(feedRequest.getUrl(), feedRequest.getCacheClearancePriority(), fresh);
		} else {
			Logger.debug(TAG, "Cache passthrough renewing cache data"); //$NON-NLS-1$
			result = fetcher.addCachable(feedRequest.getUrl(), feedRequest.getCacheClearancePriority(), fresh);
		}
		
		return result;
	}

	@Override
	public void responseInvalid(FeedRequest feedRequest) {
		// The fetcher's entry is invalidated before the upstream provider is told, so both layers
		// drop the bad response.
		fetcher.invalidateRequest(feedRequest);
		upstream.responseInvalid(feedRequest);
	}
}
