/*
 * Fetches the whole favourites list for the connection's media set and returns it as Favourite
 * objects. prepareRequest resolves the get-all endpoint for the storage hint and builds a GET
 * request with cookies through the parent class. getModel passes that request to a
 * FavouritesTransformer backed by a file-cached string provider, then flags each favourite with
 * the config's count setting. An unauthorised response yields null rather than an exception.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.CommonProviders;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.transformer.FavouritesTransformer;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.HTTPNotAuthorizedException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;
import uk.co.quarator.android.iplayerradio.model.favourites.Favourite;

public class FavouritesGetAllFeed extends FavouritesFeed
{
	/**
	 * Turns the cached response string into a favourites list; built in the constructor on a
	 * file-cached string provider.
	 */
	private FavouritesTransformer mTransformer;

	public FavouritesGetAllFeed(FeedContext context)
	{
		super(context);
		
		CachableProvider<String> stringProvider = CommonProviders.createFileCachedStringProvider(context.getCachableProviderContext(), true);
		mTransformer = new FavouritesTransformer(stringProvider);
	}

	/**
	 * Protected and non-final, so a subclass can override it to supply the list from another
	 * provider.
	 */
	protected CachableProvider<List<Favourite>> getFavouritesListProvider()
	{
		return mTransformer;
	}

	@Override
	public List<Favourite> getModel(Request request) throws ModelProviderException
	{
		// Stays null when the provider returns nothing or the call is unauthorised, so callers
		// must handle null.
		List<Favourite> favourites = null;
		
		// HTTPNotAuthorizedException is caught and ignored so an unauthorised call returns null;
		// other ModelProviderExceptions still propagate.
		try
		{
			Cachable<List<Favourite>> cachable = getFavouritesListProvider().getCachable(request);

			if (cachable != null)
			{
				/**
				 * Each favourite exposes its count of available
				 * episodes only when the feature is enabled in config.
				 */
				boolean exposeCount = mFeedContext.getConfig(request.getStorageHint()).isFavouriteCountFeatureEnabled();
				
				// The flags below are set on the same Favourite instances the provider handed
				// back, not on copies.
				favourites = cachable.mObject;
				
				for (Favourite favourite : favourites)
				{
					favourite.setShouldExposeAvailableEpisodeCount(exposeCount);
				}
			}
		}
		catch (HTTPNotAuthorizedException unauthorisedException)
		{
		}
		
		return favourites;
	}

	@Override
	public Request prepareRequest(Params params) throws ModelProviderException
	{
		Request request = null;
		
		EndPoints endPoints = mFeedContext.getEndPoints(params.storageHint);
		// Without endpoints for this storage hint no request is built and null is returned.
		if (endPoints != null)
		{
			// The current connection's media set, as a string, selects which get-all asset the
			// endpoints return.
			String mediaSet = mFeedContext.getMediaSetForConnection().toString();
			Asset uriAsset = endPoints.getFavourites().getGetAll(mediaSet);
			request = createHttpGetRequest(uriAsset, params.storageHint);
		}
		
		return request;
	}
}
