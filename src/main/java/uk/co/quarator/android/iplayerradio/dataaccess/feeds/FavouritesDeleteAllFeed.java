/*
 * Removes several favourites at once. prepareRequest asks the end points' favourites section for a
 * delete-all asset built from the list of ids in Params and wraps it in an HTTP POST request.
 * getModel sends the request through the inherited provider. A HTTPNotAuthorizedException becomes
 * AUTHENTICATION_FAILURE, normal completion becomes SUCCESS, and other exceptions propagate.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.HTTPNotAuthorizedException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.favourites.FavouriteResponse;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

public class FavouritesDeleteAllFeed extends FavouritesFeed {
	public static class Params extends ModelFeed.Params {
		public List<String> tlecIds;
	}

	public FavouritesDeleteAllFeed(FeedContext feedContext) {
		super(feedContext);
	}

	/**
	 * See {@link ModelFeed#prepareRequest(ModelFeed.Params)}
	 */
	@Override
	public Request prepareRequest(ModelFeed.Params baseParams)
			throws ModelProviderException {
		Request request = null;
		// Only this feed's Params carries the id list, so passing another Params type throws
		// ClassCastException.
		FavouritesDeleteAllFeed.Params params = (FavouritesDeleteAllFeed.Params) baseParams;

		EndPoints endpoints = mFeedContext.getEndPoints(params.storageHint);

		// When the context has no end points for the storage hint, request remains null and
		// callers receive null.
		if (endpoints != null) {
			Asset asset = endpoints.getFavourites().getDeleteAll(
					params.tlecIds);
			request = createHttpPostRequest(asset, params.storageHint);
		}
		return request;
	}

	@Override
	public FavouriteResponse getModel(Request request)
			throws ModelProviderException {
		try {
			// The result of the call is discarded; the response depends only on whether the
			// provider call completes or throws.
			mProvider.getCachable(request);
		} catch (HTTPNotAuthorizedException e) {
			return FavouriteResponse.AUTHENTICATION_FAILURE;
		}
		return FavouriteResponse.SUCCESS;
	}

}
