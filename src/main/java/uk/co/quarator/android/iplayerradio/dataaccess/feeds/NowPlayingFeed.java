/*
 * Fetches now-playing data for a station id. The generic prepareRequest unpacks Params and passes
 * it to a station-id overload, which looks up the now-playing asset in the endpoints and builds a
 * request. getModel passes the request to NowPlayingTransformer, which parses the cached string
 * straight into a NowPlaying with Gson.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.CommonProviders;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.transformer.GsonStringTransformerBase;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;
import uk.co.quarator.android.iplayerradio.model.nowplaying.NowPlaying;

public class NowPlayingFeed extends ModelFeed<NowPlaying>
{
	private NowPlayingTransformer mTransformer;
	private FeedContext mFeedContext;
	
	public NowPlayingFeed(FeedContext context)
	{
		super(context);
		
		mFeedContext = context;
		
		CachableProvider<String> stringProvider = CommonProviders.createFileCachedStringProvider(context.getCachableProviderContext(), true);
		mTransformer = new NowPlayingTransformer(stringProvider);
	}
	
	protected CachableProvider<NowPlaying> getNowPlayingProvider()
	{
		return mTransformer;
	}

	@Override
	public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException
	{
		// Throws ClassCastException if the params are not this class's Params.
		Params nowPlayingParams = (Params) params;
		return prepareRequest(nowPlayingParams.stationId, nowPlayingParams.storageHint);
	}
	
	/**
	 * Callable directly with a station id; without endpoints for the storage hint it returns null.
	 */
	public Request prepareRequest(String stationId, int storageHint) throws ModelProviderException
	{
		EndPoints endPoints = mFeedContext.getEndPoints(storageHint);
		Request request = null;
		
		if (endPoints != null)
		{
			Asset nowPlayingAsset = endPoints.getNowPlayingFeed(stationId);
			request = createRequest(nowPlayingAsset, storageHint);
		}
		
		return request;
	}

	@Override
	public NowPlaying getModel(Request request) throws ModelProviderException
	{
		Cachable<NowPlaying> cachable = getNowPlayingProvider().getCachable(request);
		// A null cachable gives a null model.
		return cachable != null ? cachable.mObject : null;
	}
	
	public static class Params extends ModelFeed.Params
	{
		/**
		 * Station id passed to the endpoints to build the now-playing asset.
		 */
		public String stationId;
	}
	
	/**
	 * A non-static inner class, so each instance holds a reference to its enclosing feed, unlike
	 * the static LocalStationsTransformer.
	 */
	public class NowPlayingTransformer extends GsonStringTransformerBase<NowPlaying>
	{
		public NowPlayingTransformer(CachableProvider<String> stringProvider)
		{
			super(stringProvider);
		}

		@Override
		protected NowPlaying transformString(String string)
		{
			// An empty body parses to null through Gson rather than throwing.
			return getGson().fromJson(string, NowPlaying.class);
		}
	}

}
