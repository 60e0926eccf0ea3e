/*
 * Loads the app configuration from one fixed URL through a layered provider. The layers, from
 * innermost to outermost, are a file-cached string provider, a ConfigTransformer that parses the
 * text, an optional UpdateListener that wraps the transformer when a listener is given, a
 * RequestUnifier, and a CacheLayer that pairs the shared memory cache with the rest. getModel
 * builds a new request on every call with the caller's storage level. It returns the resulting
 * Config, or null when the provider returns no cachable.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import java.net.URL;

import uk.co.quarator.android.iplayerradio.dataaccess.cache.CacheLayer;
import uk.co.quarator.android.iplayerradio.dataaccess.cache.MemoryCacheWrapper;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.CommonProviders;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.Feed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.transformer.ConfigTransformer;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.RequestUnifier;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Config;

/**
 * Retrieves configuration
 * 
 */
public class ConfigFeed extends Feed {

	protected static final String TAG = ConfigFeed.class.getCanonicalName();
	private String mUrlString;
	/**
	 * Stays null until getUrl first succeeds. Because the string is converted there rather than in
	 * the constructor, any conversion failure surfaces from getModel.
	 */
	private URL mUrl = null;
	private CachableProvider<Config> mProvider;

	public ConfigFeed(String configUrlString,
			CachableProviderContext cachableProviderContext,
			UpdateListener.Listener<Config> listener) {
		super(cachableProviderContext);

		CachableProvider<String> stringProvider = CommonProviders
				.createFileCachedStringProvider(cachableProviderContext, true);

		mUrlString = configUrlString;

		MemoryCacheWrapper<Config> memCacheWrapper = new MemoryCacheWrapper<Config>(
				cachableProviderContext.getMemoryCache());

		ConfigTransformer transformer = new ConfigTransformer(stringProvider);

		// With a null listener the transformer goes straight into the unifier, and the chain is
		// the same except for the listener step.
		CachableProvider<Config> updateListener = null;
		if (listener != null) {
			updateListener = new UpdateListener<Config>(transformer, listener);
		} else {
			updateListener = transformer;
		}

		RequestUnifier<Config> requestUnifier = new RequestUnifier<Config>(
				updateListener);

		CacheLayer<Config> memCacheLayer = new CacheLayer<Config>(
				memCacheWrapper, requestUnifier);

		mProvider = memCacheLayer;
	}

	/**
	 * Caches the converted URL after the first successful call. If stringToUrl throws, mUrl is not
	 * assigned and the next call tries again.
	 */
	private URL getUrl() throws ModelProviderException {
		if (mUrl == null) {
			mUrl = stringToUrl(mUrlString);
		}
		return (mUrl);
	}

	/**
	 * storageLevel becomes the request's storage hint, which travels with the request through
	 * every layer of the provider chain.
	 */
	public Config getModel(int storageLevel) throws ModelProviderException {
		Request request = new Request();
		request.setUrl(getUrl());
		request.setStorageHint(storageLevel);
		Cachable<Config> cachable = mProvider.getCachable(request);
		return cachable != null ? cachable.mObject : null;
	}

}
