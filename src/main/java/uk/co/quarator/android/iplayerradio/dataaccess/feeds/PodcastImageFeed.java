/*
 * Builds bitmap requests for a podcast's image at a chosen resolution and leaves fetching and
 * caching to FileCachedBitmapFeed. prepareRequest asks getAsset for the endpoint asset, then
 * passes it with the storage hint and the caller's maxSize to createBitmapRequest. A null asset
 * becomes a NotFoundException instead of a null request.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.FileCachedBitmapFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.BitmapRequest;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.exception.EndpointNotFoundException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.NotFoundException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

public class PodcastImageFeed extends FileCachedBitmapFeed{

	
	public static class Params extends BitmapParams{
		public Resolution res;
		public String podcastId;
	}
	
	
	public PodcastImageFeed(FeedContext feedContext) {
		super(feedContext);
	}
	


	@Override
	public BitmapRequest prepareRequest(ModelFeed.Params params) throws ModelProviderException {
		Params p = (Params)params;
		
		Asset asset = getAsset(p);
		// The asset is null only when no endpoints exist for the storage hint, because a missing
		// endpoint already throws inside getAsset.
		if( asset != null ){
			return createBitmapRequest(asset,p.storageHint,p.maxSize);
		}
		else throw new NotFoundException("Endpoint Asset is null when preparing podcast bitmap request");
		
		
	}




	/**
	 * Returns null when getEndPoints yields nothing for the storage hint, and prepareRequest
	 * relies on that null to raise NotFoundException.
	 */
	protected Asset getAsset(Params p) throws ModelProviderException {
		
		Asset asset = null;
		EndPoints endpoints = getFeedContext().getEndPoints(p.storageHint);
		if (endpoints != null) {
			
			try {
				asset = endpoints.getPodcastImage(p.res,p.podcastId);
			} catch (EndPoints.EndpointNotFoundException e) {
				
				// The EndPoints-level exception is replaced by the package's
				// EndpointNotFoundException, and the original exception is not attached as a
				// cause.
				throw new EndpointNotFoundException("podcast image endpoint not found");
			}
		}
		
		return asset;
	}




	
	
	

	

	

}
