/*
 * Fetches the featured podcasts document and returns its Featured object. prepareRequest builds a
 * request for the endpoints' featured podcasts asset. getModel hands it to a private transformer
 * that reads JSON from a file-cached string provider, parses it with Gson into a FeaturedWrapper
 * and unwraps it. A parse failure marks the response invalid and raises TransformException, while
 * an absent or empty result gives null.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.CommonProviders;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.gson.GsonSingletons;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.TransformException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;
import uk.co.quarator.android.iplayerradio.model.podcasts.Featured;
import uk.co.quarator.android.iplayerradio.model.podcasts.FeaturedWrapper;

public class FeaturedPodcastsFeed extends ModelFeed<Featured>
{
	private FeaturedPodcastTransformer mFeaturedTransformer;
	private FeedContext mFeedContext;

	public FeaturedPodcastsFeed(FeedContext context)
	{
		super(context);
		
		CachableProvider<String> stringProvider = CommonProviders.createFileCachedStringProvider(context.getCachableProviderContext(), true);
		mFeaturedTransformer = new FeaturedPodcastTransformer(stringProvider);
		mFeedContext = context;
	}

	/**
	 * Exposes the transformer only as the generic provider type.
	 */
	public CachableProvider<Featured> getFeaturedProvider()
	{
		return mFeaturedTransformer;
	}

	@Override
	public Request prepareRequest(Params params) throws ModelProviderException
	{
		EndPoints endPoints = mFeedContext.getEndPoints(params.storageHint);
		Request request = null;

		// Without endpoints for this storage hint the request stays null.
		if (endPoints != null)
		{
			Asset uriAsset = endPoints.getFeaturedPodcastsFeed();
			request = createRequest(uriAsset, params.storageHint);
		}

		return request;
	}

	@Override
	public Featured getModel(Request request) throws ModelProviderException
	{
		Cachable<Featured> cachable = getFeaturedProvider().getCachable(request);
		// A null cachable from the transformer gives a null model.
		return cachable != null ? cachable.mObject : null;
	}

	/**
	 * Adapter over a string provider: it reads the JSON body, parses it, and pairs the result with
	 * the string cachable through Cachable.clone.
	 */
	private static class FeaturedPodcastTransformer implements CachableProvider<Featured>
	{
		private CachableProvider<String> mStringProvider;
		private Gson mGson;

		public FeaturedPodcastTransformer(CachableProvider<String> stringProvider)
		{
			mStringProvider = stringProvider;
			// Uses the shared Gson from GsonSingletons that carries the Ion date deserialiser.
			mGson = GsonSingletons.getGsonWithIonDateDeserialiser();
		}

		@Override
		public Cachable<Featured> getCachable(Request request) throws ModelProviderException
		{
			Cachable<String> stringCachable = mStringProvider.getCachable(request);

			if (stringCachable != null)
			{
				String json = stringCachable.mObject;

				if ( json != null)
				{
					try
					{
						FeaturedWrapper wrapper = mGson.fromJson(json, FeaturedWrapper.class);

						// A null wrapper or a null Featured falls through to return null without
						// marking the response invalid.
						if (wrapper != null)
						{
							Featured featured = wrapper.getFeatured();

							if (featured != null)
							{
								return Cachable.clone(stringCachable, featured);
							}
						}
					}
					catch (JsonParseException e)
					{
						// Reports the body as invalid to the string provider before throwing, so
						// the provider hears of it even though the caller gets an exception.
						mStringProvider.responseInvalid(request);
						throw new TransformException("Error Parsing FeaturedWrapper", e);
					}
				}
			}
			return null;
		}

		@Override
		public void responseInvalid(Request request)
		{
			// Forwards to the string provider, which holds the raw response this transformer
			// reads.
			mStringProvider.responseInvalid(request);
		}
	}
}
