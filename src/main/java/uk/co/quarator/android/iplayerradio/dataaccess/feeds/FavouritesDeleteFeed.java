/*
 * Removes a single record from the favourites. prepareRequest takes the favourites delete asset
 * for the record id from the end points and wraps it in an HTTP DELETE request. getModel sends the
 * request through the inherited provider, maps HTTPNotAuthorizedException to
 * AUTHENTICATION_FAILURE and normal completion to SUCCESS, and lets other exceptions propagate.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.HTTPNotAuthorizedException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.favourites.FavouriteResponse;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

public class FavouritesDeleteFeed extends FavouritesFeed {
	public static class Params extends ModelFeed.Params {
		public String recordId;
	}

	public FavouritesDeleteFeed(FeedContext feedContext) {
		super(feedContext);
	}

	/**
	 * See {@link ModelFeed#prepareRequest(ModelFeed.Params)}
	 */
	@Override
	public Request prepareRequest(ModelFeed.Params baseParams)
			throws ModelProviderException {
		Request request = null;
		// The cast throws ClassCastException unless this feed's Params, with recordId set, is
		// passed in.
		FavouritesDeleteFeed.Params params = (FavouritesDeleteFeed.Params) baseParams;

		EndPoints endpoints = mFeedContext.getEndPoints(params.storageHint);

		// Null end points for the storage hint mean no request is built, and null is returned.
		if (endpoints != null) {

			Asset asset = endpoints.getFavourites().getDelete(params.recordId);
			request = createHttpDeleteRequest(asset, params.storageHint);
		}
		return request;
	}

	@Override
	public FavouriteResponse getModel(Request request)
			throws ModelProviderException {
		try {
			// The provider's return value is not used; reaching the next line is what counts as
			// success.
			mProvider.getCachable(request);
		} catch (HTTPNotAuthorizedException e) {
			return FavouriteResponse.AUTHENTICATION_FAILURE;
		}
		return FavouriteResponse.SUCCESS;
	}
}
