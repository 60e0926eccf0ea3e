/*
 * Finds stations near a latitude and longitude. The generic prepareRequest unpacks
 * LocalStationsFeed.Params and passes it to a coordinate overload, which asks the endpoints for
 * the locator asset and builds a request. getModel passes the request to LocalStationsTransformer,
 * which uses the Gson from GsonStringTransformerBase to parse the cached string into a
 * LocalStations object and returns its station list.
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
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;
import uk.co.quarator.android.iplayerradio.model.locator.LocalStations;

public class LocalStationsFeed extends ModelFeed<List<Station>>
{
	private LocalStationsTransformer mTransformer;
	private FeedContext mFeedContext;

	public LocalStationsFeed(FeedContext context)
	{
		super(context);
		
		CachableProvider<String> stringProvider = CommonProviders.createFileCachedStringProvider(context.getCachableProviderContext(), true);
		mTransformer = new LocalStationsTransformer(stringProvider);
		mFeedContext = context;
	}
	
	private CachableProvider<List<Station>> getLocalStationsProvider()
	{
		return mTransformer;
	}

	@Override
	public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException
	{
		// Throws ClassCastException if the params are not this class's Params.
		LocalStationsFeed.Params locatorParams = (LocalStationsFeed.Params) params;
		
		return prepareRequest(locatorParams.latitude, locatorParams.longitude, locatorParams.storageHint);
	}
	
	/**
	 * Callable directly without a params object; without endpoints for the storage hint it returns
	 * null.
	 */
	public Request prepareRequest(double latitude, double longitude, int storageHint) throws ModelProviderException
	{
		EndPoints endPoints = mFeedContext.getEndPoints(storageHint);
		Request request = null;
		
		if ( endPoints != null )
		{
			Asset locatorUriAsset = endPoints.getLocatorFeed(latitude, longitude);
			request = createRequest(locatorUriAsset, storageHint);
		}
		return request;
	}

	@Override
	public List<Station> getModel(Request request) throws ModelProviderException
	{
		Cachable<List<Station>> cachable = getLocalStationsProvider().getCachable(request);
		// A null cachable gives a null station list.
		return cachable != null ? cachable.mObject : null;
	}
	
	public static class Params extends ModelFeed.Params
	{
		/**
		 * Double fields default to 0.0, so params left unset ask for stations at 0,0.
		 */
		public double latitude;
		public double longitude;
	}
	
	/**
	 * Supplies only transformString; fetching the string and everything else is left to
	 * GsonStringTransformerBase.
	 */
	public static class LocalStationsTransformer extends GsonStringTransformerBase<List<Station>>
	{
		public LocalStationsTransformer(CachableProvider<String> stringProvider)
		{
			super(stringProvider);
		}

		@Override
		protected List<Station> transformString(String string)
		{
			LocalStations stations = getGson().fromJson(string, LocalStations.class);
			// A null parse result, as Gson gives for an empty body, yields null instead of an
			// exception.
			return stations != null ? stations.getStations() : null;
		}
	}
}
