/*
 * Loads the service end points from one fixed URL. The provider layers are, innermost first, a
 * file-cached string provider, an EndPointsTransformer that parses the text, a RequestUnifier, and
 * a CacheLayer that pairs the shared memory cache with the unifier. Unlike the config feed, it has
 * no update-listener step. getModel builds a new request per call carrying the caller's storage
 * level, and it returns the parsed EndPoints or null when no cachable comes back.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import java.net.URL;

import uk.co.quarator.android.iplayerradio.dataaccess.cache.CacheLayer;
import uk.co.quarator.android.iplayerradio.dataaccess.cache.MemoryCacheWrapper;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.CommonProviders;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.Feed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.transformer.EndPointsTransformer;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.RequestUnifier;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

/**
 * Retrieves the end points.
 * 
 */
public class EndPointsFeed extends Feed {

	protected static final String TAG = EndPointsFeed.class.getCanonicalName();
	private String mEndPointsUrlStr = null;
	/**
	 * Null until getUrl first succeeds, so a bad URL string only fails when getModel is called,
	 * not during construction.
	 */
	private URL mEndPointsUrl = null;
	private CachableProvider<EndPoints> mProvider;

	public EndPointsFeed(String endPointsUrlStr,
			CachableProviderContext cachableProviderContext) {
		super(cachableProviderContext);

		mEndPointsUrlStr = endPointsUrlStr;

		CachableProvider<String> stringProvider = CommonProviders
				.createFileCachedStringProvider(cachableProviderContext, true);
		EndPointsTransformer transformer = new EndPointsTransformer(
				stringProvider);

		// The unifier wraps the transformer directly, and the memory cache layer below is wrapped
		// around the unifier, not the other way round.
		RequestUnifier<EndPoints> unifyingProvider = new RequestUnifier<EndPoints>(
				transformer);

		MemoryCacheWrapper<EndPoints> memCacheWrapper = new MemoryCacheWrapper<EndPoints>(
				cachableProviderContext.getMemoryCache());
		CacheLayer<EndPoints> memCacheLayer = new CacheLayer<EndPoints>(
				memCacheWrapper, unifyingProvider);
		mProvider = memCacheLayer;
	}

	/**
	 * If stringToUrl throws, the field stays null, and each later call retries the conversion.
	 */
	private URL getUrl() throws ModelProviderException {
		if (mEndPointsUrl == null) {
			mEndPointsUrl = stringToUrl(mEndPointsUrlStr);
		}
		return (mEndPointsUrl);
	}

	/**
	 * A new Request is built each time, so the caching layers are fed only the URL and the storage
	 * level.
	 */
	public EndPoints getModel(int storageLevel) throws ModelProviderException {
		Request request = new Request();
		request.setUrl(getUrl());
		request.setStorageHint(storageLevel);
		Cachable<EndPoints> cachable = mProvider.getCachable(request);
		return cachable != null ? cachable.mObject : null;
	}

}
