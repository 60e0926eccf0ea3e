/*
 * Loads the app's Config from one URL through a chain built once in the constructor: a fallback
 * string provider, a ConfigTransformer, a BlockingCache and a CachingProvider. Each getModel call
 * wraps the lazily parsed URL and the caller's quality flags in a FeedRequest marked for forced
 * refresh. It returns the value the provider yields.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache3.BlockingCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CacheSettings;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.RequestFactoryBase;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memcache.CacheRequestHandler;
import uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher.CachingProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.UrlUtils;

public final class ConfigFeed extends RequestFactoryBase {

	protected static final String TAG = ConfigFeed.class.getCanonicalName();
	
	private URL url = null;
	private String urlString;
	private CachableProvider<Config> provider;
	
	public ConfigFeed(String url, CacheSettings cacheSettings) {
		super(cacheSettings);
		CachableProvider<String> stringPro = ProviderFactory.fallbackStringProvider(cacheSettings);
		this.urlString = url;
		
		CacheRequestHandler bc = new CacheRequestHandler<>(cacheSettings.getCacheStore());
		ConfigTransformer transformer = new ConfigTransformer(stringPro);
	    BlockingCache blockingCache = new BlockingCache<>( transformer );
	    
		provider = new CachingProvider<>( bc, blockingCache );
	    
	}
	
	// Parsed lazily and reused for every request
	private URL getUrl() throws UnavailableDataException{
		// If toUrl throws, url stays null, so the next call tries parsing again instead of keeping
		// a failure.
		if (url == null){
			url = UrlUtils.toUrl(urlString);
		}
		return url;
	}

	/**
	 * The int is passed through unchanged as the request flags; failures surface as
	 * BaseDataException from URL parsing or the provider.
	 */
	public Config getModel(int returnDataOfThisQuality) throws BaseDataException 
	{
		FeedRequest req = new FeedRequest();
		req.setUrl(getUrl());
		req.setFlags(returnDataOfThisQuality);
		// Every request is marked for forced refresh, whatever quality was asked for.
		req.setForceRefresh(true);
		return provider.getCachable(req).value;
	}
}
