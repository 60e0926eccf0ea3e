/*
 * Sends a PUT request that adds a track to the playlister service and turns the outcome into an
 * AddTrackResponse instead of parsing a response body. prepareRequest resolves the add-track asset
 * from the endpoints for the storage hint, and createHttpPutRequest builds the PUT with the
 * cookies held for that URL. getModel sends the request through the network accessor created once
 * in the constructor. An unchanged cachable maps to ALREADY_ADDED, an authorization failure maps
 * to AUTHENTICATION_FAILURE, and any other normal return maps to SUCCESS.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import java.util.Map;

import uk.co.quarator.android.iplayerradio.dataaccess.HTTPRequest;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.HTTPNotAuthorizedException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;
import uk.co.quarator.android.iplayerradio.playlister.AddTrackResponse;

/**
 * Add a track to the playlister service 
 */
public class PlaylisterAddTrackFeed extends ModelFeed<AddTrackResponse> {
	public static class Params extends ModelFeed.Params{
		public String recordId;
		/**
		 * Defaults to an empty string, so getPlaylisterAddTrackFeed gets a non-null value when the
		 * caller sets only recordId.
		 */
		public String segmentEventPid="";
	}
	
	private CachableProvider<ByteProvider> mProvider;
	private FeedContext mFeedContext;
	
	public PlaylisterAddTrackFeed(FeedContext feedContext) {
		super(feedContext);
		
		mFeedContext = feedContext;
		mProvider = feedContext.getCachableProviderContext().createNetworkAccessor();
	}

    @Override
	public AddTrackResponse getModel(Request request)
			throws ModelProviderException {
    	
		try {
			Cachable<ByteProvider> cache = mProvider.getCachable(request);		
			// Only the mChanged flag is read. A false value is taken to mean the track is already
			// present, and the body held by the cachable is ignored.
			if (!cache.mChanged){
				return AddTrackResponse.ALREADY_ADDED;
			}
		}
		catch (HTTPNotAuthorizedException ex) {
			return AddTrackResponse.AUTHENTICATION_FAILURE;
		}

		return AddTrackResponse.SUCCESS;
	}

	@Override
	public Request prepareRequest(ModelFeed.Params params)
			throws ModelProviderException {
		Params p=(Params)params;
		EndPoints endpoints = mFeedContext.getEndPoints(p.storageHint);
		// Stays null when getEndPoints returns nothing for the hint, and that null is returned to
		// the caller as the request.
		Request request = null;
		if (endpoints != null) {
			Asset resolvedAsset = endpoints.getPlaylisterAddTrackFeed(p.recordId,p.segmentEventPid);
			request = createHttpPutRequest(resolvedAsset,p.storageHint);
		}
		return request;
	}

	protected Request createHttpPutRequest(Asset asset,int storageHint) throws ModelProviderException {
		HTTPRequest res=new HTTPRequest();
		
		// Cookies are looked up by the asset's URL string, so the PUT carries whatever the feed
		// context holds for that exact URL.
		Map<String,String> cookies=mFeedContext.getCookies(asset.getUrl());
		res.setHTTPRequestMethod("PUT");
		res.setCookies(cookies);
		res.setUrl(stringToUrl(asset.getUrl()));
		res.setStorageHint(storageHint);
		res.setCacheClearancePriorty(asset.getCacheClearancePriority());
		res.setConnectionTimeout(asset.getConnectionTimeout());
		res.setTryToken(createTryToken(asset));
		return res;
	}


	
	
	
	
	
}
