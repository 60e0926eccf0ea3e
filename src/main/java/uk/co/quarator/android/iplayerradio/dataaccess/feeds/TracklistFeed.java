/*
 * Fetches an episode's tracklist, selected by play version id, as a list of segment events. The
 * constructor wraps a file-cached string provider in the inner TracklistTransformer. That
 * transformer parses the JSON into a Tracklist with Gson and keeps only getTracks().
 * prepareRequest resolves the endpoint asset for the play version and storage hint. getModel runs
 * the request through getTracklistProvider and unwraps the list.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.CommonProviders;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.transformer.GsonStringTransformerBase;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;
import uk.co.quarator.android.iplayerradio.model.tracklist.Tracklist;
import uk.co.quarator.android.iplayerradio.model.tracklist.Tracklist.SegmentEvent;

/**
 * Retrieve the tracklist - this lists all the tracks and segment events contained in a particular episode  
 *
 */
public class TracklistFeed extends ModelFeed<List<SegmentEvent>>{
	
	public static class Params extends ModelFeed.Params{
		public String playVersionId;
	}
	
	private TracklistTransformer mTransformer;
	private FeedContext mFeedContext;


	
	public TracklistFeed(FeedContext feedContext) {
		super(feedContext);
		mFeedContext=feedContext;
		CachableProvider<String> provider = CommonProviders.createFileCachedStringProvider(feedContext.getCachableProviderContext(),true);

		mTransformer = new TracklistTransformer(provider);
	}
	
	/**
	 * getModel reads the transformer only through this accessor, so an override here replaces
	 * where tracklists come from.
	 */
	protected CachableProvider<List<SegmentEvent>> getTracklistProvider() {
		return mTransformer;
	}
	

	/**
	 * A non-static inner class, so creating one outside this feed needs an enclosing TracklistFeed
	 * instance.
	 */
	public class TracklistTransformer extends GsonStringTransformerBase<List<SegmentEvent >>{


		public TracklistTransformer(CachableProvider<String> uniProvider) {
			super(uniProvider);

		}

		@Override
		protected List<SegmentEvent> transformString(String string) {
			// Gson's fromJson can return null, and that case becomes a null list here instead of a
			// NullPointerException from getTracks.
			Tracklist tracklist = getGson().fromJson(string, Tracklist.class);
			return tracklist != null ? tracklist.getTracks() : null;
		}

	}
	
	
	@Override
	public Request prepareRequest(ModelFeed.Params params)
			throws ModelProviderException {
		
		Params p = (Params)params;
		// Only playVersionId and storageHint are read from the params.
		return prepareRequest(p.playVersionId, p.storageHint);
		
	}

	public Request prepareRequest(String playVersionId,int storageHint)
			throws ModelProviderException {
		EndPoints endpoints = mFeedContext.getEndPoints(storageHint);
		// Stays null when getEndPoints returns nothing for the hint, and that null is returned as
		// the request.
		Request request = null;
		if (endpoints != null) {
			Asset resolvedAsset = endpoints.getTracklistFeed(playVersionId);
			request = createRequest(resolvedAsset, storageHint);
		}
		return request;
	}

	@Override
	public List<SegmentEvent> getModel(Request request) throws ModelProviderException {
		Cachable<List<SegmentEvent>> tracks = getTracklistProvider().getCachable(request);
		// A null cachable gives a null list.
		return tracks != null ? tracks.mObject : null;
	}
	

}
