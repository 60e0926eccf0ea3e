/*
 * Turns a fetched RSS feed into a cached PodcastSeries. It asks a wrapped ByteSource provider for
 * the feed, parses the bytes with PodcastFeedParser, and returns the series through
 * Cachable.withValue, so the result carries the cache details of the raw feed entry. Invalidation
 * is passed on to the wrapped provider. As a result, a parse failure reports the raw response as
 * invalid before the error is thrown.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ClientDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.podcasts.PodcastFeedParser;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastSeries;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class PodcastSeriesTransformer implements CachableProvider<PodcastSeries> {

	private static final String TAG = PodcastSeriesTransformer.class.getSimpleName();

	private CachableProvider<ByteSource> provider;

	public PodcastSeriesTransformer(CachableProvider<ByteSource> provider) {
		this.provider = provider;
	}

	@Override
	public Cachable<PodcastSeries> getCachable(FeedRequest podcastRequest) throws BaseDataException {
		// The same FeedRequest is passed through unchanged, so the series and its raw feed are
		// fetched under one request.
		Cachable<ByteSource> cachedRssFeed = this.provider.getCachable(podcastRequest);

		if (cachedRssFeed != null) {
			ByteSource rssInputStream = cachedRssFeed.value;
			PodcastFeedParser parser = new PodcastFeedParser();
			try {
				// read() yields the whole feed as a byte array, which is wrapped in an in-memory
				// stream for the parser.
				return Cachable.withValue(cachedRssFeed, parser.parse(new ByteArrayInputStream(rssInputStream.read())));
			} catch (XmlPullParserException e) {
				Logger.error(TAG, "XmlPullParserException whilst parsing podcast rss: " + podcastRequest.getUrl(), e);
				// The bad response is reported to the byte provider before the parse error reaches
				// the caller as a ClientDataException.
				responseInvalid(podcastRequest);
				throw new ClientDataException("Error parsing podcast XML", e);
			} catch (IOException e) {
				// An IOException is only logged. The method then falls through to return null, the
				// same result as an absent feed.
				Logger.error(TAG, "IOException whilst parsing podcast rss: " + podcastRequest.getUrl(), e);
			}
		}
		// A null result means no series: either the byte provider returned nothing or reading the
		// bytes failed.
		return null;
	}

	@Override
	public void responseInvalid(FeedRequest podcastRequest) {
		this.provider.responseInvalid(podcastRequest);
	}
}
