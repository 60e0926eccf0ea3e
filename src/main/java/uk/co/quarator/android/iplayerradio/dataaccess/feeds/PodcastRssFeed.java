/*
 * Downloads a podcast RSS feed from a URL supplied by the caller and turns it into a PodcastFeed.
 * The constructor wraps a file-cached byte provider in a PodcastXmlTransformer. prepareRequest
 * builds a plain Request from rssUrl and the storage hint without looking up any endpoints.
 * getModel runs that request through getPodcastFeedProvider and unwraps the cached object.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.CommonProviders;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.transformer.PodcastXmlTransformer;
import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastFeed;

/**
 * Podcast Feed downloads the podcast feed - note this is different to the podcast directory feed which contains metadata ONLY 
 */
public class PodcastRssFeed extends ModelFeed<PodcastFeed> {
	
	public static class Params extends ModelFeed.Params{		
		public String rssUrl;
	}
	
	private PodcastXmlTransformer mPodcastTransfomer;
	
	public PodcastRssFeed(FeedContext feedContext) {
		super(feedContext);
		CachableProvider<ByteProvider> provider = CommonProviders.createFileCachedByteProvider(feedContext.getCachableProviderContext(),true);

		mPodcastTransfomer = new PodcastXmlTransformer(provider);
	}
	
	/**
	 * getModel reads the provider only through this accessor, so an override here changes where
	 * podcast feeds come from.
	 */
	protected CachableProvider<PodcastFeed> getPodcastFeedProvider(){
		return mPodcastTransfomer;
	}

	

	@Override
	public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException {
		Params p=(Params)params;
		
		Request request = new Request();
		
		// Unlike the endpoint-based feeds, the URL comes straight from the params, so rssUrl must
		// be set before this is called.
		request.setUrl(stringToUrl(p.rssUrl));
		request.setStorageHint(p.storageHint);
		
		
		return request;
	}

	@Override
	public PodcastFeed getModel(Request request) throws ModelProviderException {
		Cachable<PodcastFeed> podcastFeed = getPodcastFeedProvider().getCachable(request);
		
		// A null cachable from the transformer gives a null PodcastFeed, not an exception.
		return podcastFeed != null ? podcastFeed.mObject : null;
	}


	

}
