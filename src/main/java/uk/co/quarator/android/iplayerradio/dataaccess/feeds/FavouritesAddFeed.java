/*
 * Adds a record to the user's favourites. prepareRequest builds an HTTP PUT request for the
 * favourites add asset that the end points supply for the record id. getModel sends the request
 * through the inherited provider and turns an authorisation failure into AUTHENTICATION_FAILURE
 * rather than an exception. Any other exception the provider throws passes through to the caller.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.HTTPNotAuthorizedException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.favourites.FavouriteResponse;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

/**
 * Adds a record to the favourites
 * 
 */
public class FavouritesAddFeed extends FavouritesFeed {
	public static class Params extends ModelFeed.Params {
		public String recordId;
	}

	public FavouritesAddFeed(FeedContext feedContext) {
		super(feedContext);
	}

	/**
	 * See {@link ModelFeed#prepareRequest(ModelFeed.Params)}
	 */
	@Override
	public Request prepareRequest(ModelFeed.Params baseParams)
			throws ModelProviderException {
		Request request = null;
		// The cast requires this feed's own Params; any other subclass throws ClassCastException.
		FavouritesAddFeed.Params params = (FavouritesAddFeed.Params) baseParams;

		EndPoints endpoints = mFeedContext.getEndPoints(params.storageHint);

		// With no end points for the storage hint, no request is built and null is returned.
		if (endpoints != null) {

			Asset asset = endpoints.getFavourites().getAdd(params.recordId);
			request = createHttpPutRequest(asset, params.storageHint);
		}
		return request;
	}

	@Override
	public FavouriteResponse getModel(Request request)
			throws ModelProviderException {
		try {
			// The returned value is ignored; only whether the call throws decides the response,
			// and normal completion means SUCCESS.
			mProvider.getCachable(request);
		} catch (HTTPNotAuthorizedException e) {
			return FavouriteResponse.AUTHENTICATION_FAILURE;
		}
		return FavouriteResponse.SUCCESS;
	}
}
