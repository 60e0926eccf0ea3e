/*
 * Checks whether one record is among the favourites. prepareRequest builds a GET for the record id
 * and the connection's media set. getModel runs it through a FavouritesTransformer and answers
 * true whenever the provider returns any cachable. An unauthorised response or no cachable gives
 * false.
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

public class FavouritesGetFeed extends FavouritesFeed
{
	private FavouritesTransformer mTransformer;

	public FavouritesGetFeed(FeedContext context)
	{
		super(context);
		
		CachableProvider<String> stringProvider = CommonProviders.createFileCachedStringProvider(context.getCachableProviderContext(), true);
		mTransformer = new FavouritesTransformer(stringProvider);
	}

	protected CachableProvider<List<Favourite>> getFavouritesListProvider()
	{
		return mTransformer;
	}

	@Override
	public Boolean getModel(Request request) throws ModelProviderException
	{
		// Primitive result, boxed to Boolean on return, so callers never receive null from this
		// method.
		boolean favourite = false;
		
		try
		{
			Cachable<List<Favourite>> cachable = getFavouritesListProvider().getCachable(request);

			if (cachable != null)
			{
				// The list contents are not examined; a non-null cachable alone means true, even
				// if its list is empty.
				favourite = true;
			}
		}
		catch (HTTPNotAuthorizedException unauthorisedException)
		{
		}
		
		return favourite;
	}

	@Override
	public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException
	{
		// Throws ClassCastException if the caller passes a plain ModelFeed.Params instead of this
		// class's Params.
		Params getParams = (Params) params;
		Request request = null;
		
		EndPoints endPoints = mFeedContext.getEndPoints(getParams.storageHint);
		// Without endpoints for this storage hint the request stays null.
		if (endPoints != null)
		{
			String mediaSet = mFeedContext.getMediaSetForConnection().toString();
			Asset uriAsset = endPoints.getFavourites().getGet(getParams.recordId, mediaSet);
			request = createHttpGetRequest(uriAsset, getParams.storageHint);
		}
		
		return request;
	}
	
	/**
	 * Adds the record id that picks which favourite the endpoint is asked about.
	 */
	public static class Params extends ModelFeed.Params
	{
		public String recordId;
	}

}
