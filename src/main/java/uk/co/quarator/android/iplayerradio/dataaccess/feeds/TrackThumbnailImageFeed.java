/*
 * Builds bitmap requests for a track's thumbnail image, chosen by record id and resolution, and
 * leaves fetching and caching to FileCachedBitmapFeed. Both prepareRequest overloads end in the
 * three-argument form, which resolves the asset from the endpoints for the storage hint.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.FileCachedBitmapFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.BitmapRequest;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

public class TrackThumbnailImageFeed extends FileCachedBitmapFeed{

	
	public static class Params extends BitmapParams{
		public Resolution res;
		public String recordId;
	}
	
	
	public TrackThumbnailImageFeed(FeedContext feedContext) {
		super(feedContext);
	}
	
	@Override
	public BitmapRequest prepareRequest(ModelFeed.Params params) throws ModelProviderException {
		Params p = (Params)params;
		
		return prepareRequest( p.res, p.recordId, p.storageHint);
		
	}
	
	public BitmapRequest prepareRequest(Resolution res, String recordId, int storageHint) throws ModelProviderException {
		
		EndPoints endpoints = getFeedContext().getEndPoints(storageHint);
		// Unlike PodcastImageFeed, which throws NotFoundException, this returns a null request
		// when no endpoints exist for the storage hint.
		BitmapRequest request = null;
		if (endpoints != null) {
			
			Asset resolvedAsset = endpoints.getTrackThumbnailImage(res, recordId);
			// Passes -1 as the size argument, so the three-argument overload takes no size value
			// from the caller.
			request = createBitmapRequest(resolvedAsset,storageHint,-1);
		}
		return request;
	}
	
	
	
	
	

}
