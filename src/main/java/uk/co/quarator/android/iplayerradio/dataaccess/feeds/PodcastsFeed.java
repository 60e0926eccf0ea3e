/*
 * Fetches the list of podcasts from the podcasts-feed endpoint. The constructor wraps a
 * file-cached string provider in a PodcastsTransformer. prepareRequest resolves the endpoint asset
 * for the storage hint and builds a request with createRequest. getModel passes that request to
 * the transformer and unwraps the resulting list.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.CommonProviders;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.transformer.PodcastsTransformer;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;
import uk.co.quarator.android.iplayerradio.model.podcasts.Podcast;

/**
 * Requests the list of podcasts  
 */
public class PodcastsFeed extends ModelFeed<List<Podcast>>{

	private FeedContext mFeedContext;
	private CachableProvider<List<Podcast>> mProvider;

	public PodcastsFeed(FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext;
		CachableProvider<String> provider = CommonProviders.createFileCachedStringProvider(feedContext.getCachableProviderContext(),true);

		mProvider = new PodcastsTransformer(provider);
	}


	@Override
	public Request prepareRequest(ModelFeed.Params params)
			throws ModelProviderException {
		
		// Only storageHint is read, so the base Params type is enough. The int overload lets
		// callers skip building a Params object.
		return prepareRequest(params.storageHint);
	}

	public Request prepareRequest(int storageHint)
			throws ModelProviderException {
		EndPoints endpoints = mFeedContext.getEndPoints(storageHint);
		// Stays null when getEndPoints returns nothing for the hint, and that null is handed back
		// as the request.
		Request request = null;
		if (endpoints != null) {
			Asset resolvedAsset = endpoints.getPodcastsFeed();
			request = createRequest(resolvedAsset, storageHint);
		}
		return request;
	}

	@Override
	public List<Podcast> getModel(Request request) throws ModelProviderException {
		Cachable<List<Podcast>> podcasts = mProvider.getCachable(request);
		
		// A null cachable gives a null list, not an empty one.
		return podcasts != null ? podcasts.mObject : null;
		
	}
	
	
	
	

}
