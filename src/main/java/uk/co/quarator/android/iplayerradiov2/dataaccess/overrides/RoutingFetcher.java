package uk.co.quarator.android.iplayerradiov2.dataaccess.overrides;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;

/**
 * CachableProvider implementation that routes requests either to a fallback provider, or to an
 * override registry in the case that an override for the request URL exists.
 */
public final class RoutingFetcher implements CachableProvider<ByteSource> {
	private final CachableProvider<ByteSource> fallback;
	private final OverrideRegistry overrides;

	/**
	 * Constructs a routing fetcher instance
	 * @param fallback CachableProvider to fall back to for all requests not in overrides' registry
	 * @param overrides Override registry to use for any URL which has an override
	 */
	public RoutingFetcher(CachableProvider<ByteSource> fallback, OverrideRegistry overrides) {
		this.fallback = fallback;
		this.overrides = overrides;
	}

	/**
	 * Get a response from either the fallback or override registry
	 * @see uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider#getCachable(uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest)
	 */
	@Override
	public Cachable<ByteSource> getCachable(FeedRequest request) throws BaseDataException {
		URL url = request.getUrl();
		// The override check and the lookup are separate calls on the registry, so a clear()
		// between them gives a synthesized 404 rather than the fallback.
		if (overrides.hasOverride(url)) {
			return overrides.getCachable(request);
		} else {
			return fallback.getCachable(request);
		}
	}

	@Override
	public void responseInvalid(FeedRequest request) {
		// Invalidation always goes to the fallback, even for URLs served by an override.
		fallback.responseInvalid(request);
	}

}
