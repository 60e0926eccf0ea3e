/*
 * Rewrites a request to a fixed target URL and hands it to the fallback provider. The caller gets
 * whatever the fallback returns or throws for the target instead of for the original address.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.overrides;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;

/**
 * A Fetcher that redirects all requests from one Url to another.
 */
class RedirectFetcher implements CachableProvider<ByteSource> {

	private CachableProvider<ByteSource> fallback;
	private URL target;

	public RedirectFetcher(URL target, CachableProvider<ByteSource> fallback) {
		this.fallback = fallback;
		this.target = target;
	}

	@Override
	public Cachable<ByteSource> getCachable(FeedRequest request) throws BaseDataException {
		FeedRequest redirectedRequest = request.copy();
		// Only the URL is changed here; every other property of the request is whatever copy()
		// carries over.
		redirectedRequest.setUrl(target);
		return fallback.getCachable(redirectedRequest);
	}

	@Override
	public void responseInvalid(FeedRequest requestCachable) {
		// No implementation so there is nothing to invalidate
	}
}
