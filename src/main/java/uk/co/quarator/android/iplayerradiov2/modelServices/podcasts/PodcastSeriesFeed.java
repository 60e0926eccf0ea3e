/*
 * Loads one podcast series, given its RSS feed URL, through a cache. The constructor builds a
 * chain of providers. A caching byte provider fetches the raw feed, and PodcastSeriesTransformer
 * parses those bytes into a PodcastSeries. A CachingProvider, backed by the context's cache store,
 * sits in front of the transformer. Callers first turn params into a FeedRequest with
 * prepareRequest and then hand that request to getModel.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher.CachingProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memcache.Cache2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memcache.CacheRequestHandler;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastSeries;

public final class PodcastSeriesFeed extends AbstractModelFeed<PodcastSeries> {

	private final CachableProvider<PodcastSeries> provider;

	public PodcastSeriesFeed(FeedContext context) {
		super(context);
		// This provider returns the feed as raw bytes; the transformer is the only code that reads
		// it.
		CachableProvider<ByteSource> rssFeedProvider = ProviderFactory.cachingProvider(context, true, null);
		PodcastSeriesTransformer podcastSeriesTransformer = new PodcastSeriesTransformer(rssFeedProvider);
		Cache2 cache = context.getCacheStore();
		CacheRequestHandler ch = new CacheRequestHandler<>(cache);
		// Requests go through the cache handler before they reach the transformer.
		provider = new CachingProvider<>(ch, podcastSeriesTransformer);
	}

	@Override
	public FeedRequest prepareRequest(ModelFeed.FeedParams params) throws UnavailableDataException {
		// The cast accepts only a Params instance, such as one from createParams; any other
		// FeedParams subclass throws ClassCastException here.
		Params paramsTyped = (Params) params;
		return prepareRequest(paramsTyped.rssFeedUrl, paramsTyped.storageHint);
	}

	public FeedRequest prepareRequest(String rssFeedUrl, int storageHint) throws UnavailableDataException {
		return createRequest(rssFeedUrl, storageHint);
	}

	@Override
	public PodcastSeries getModel(FeedRequest request) throws BaseDataException {
		// Only the payload is returned, and the cache metadata in the Cachable is dropped.
		return provider.getCachable(request).value;
	}

	public static class Params extends ModelFeed.FeedParams {

		public String rssFeedUrl;

	}

	/**
	 * Only the URL is set, so storageHint keeps the default that FeedParams gives it.
	 */
	public static Params createParams(String url) {
		Params p = new Params();
		p.rssFeedUrl = url;
		return p;
	}

}
