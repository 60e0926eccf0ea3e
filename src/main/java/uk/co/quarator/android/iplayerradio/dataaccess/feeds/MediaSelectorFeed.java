/*
 * Resolves a programme version id to a MediaSelectorCursor. prepareRequest builds a request for
 * that version's media selector asset. getModel passes it to MediaSelectorCursorTransformer, which
 * reads the JSON from a file-cached string provider and hands it to
 * MediaSelectorManager.createWithJson. JSON that raises IllegalArgumentException marks the
 * response invalid and gives null rather than an error.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.CommonProviders;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.mediaselector.MediaSelectorCursor;
import uk.co.quarator.android.iplayerradio.mediaselector.MediaSelectorManager;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

public class MediaSelectorFeed extends ModelFeed<MediaSelectorCursor>
{
	/**
	 * Held as the generic provider type, so getModel only relies on getCachable.
	 */
	private CachableProvider<MediaSelectorCursor> mProvider;
	protected FeedContext mFeedContext;

	public MediaSelectorFeed(FeedContext context)
	{
		super(context);
		
		CachableProviderContext cacheContext = context.getCachableProviderContext();
		// Unlike the other feeds here, this uses the overload without the true argument.
		CachableProvider<String> stringProvider = CommonProviders.createFileCachedStringProvider(cacheContext);
		mProvider = new MediaSelectorCursorTransformer(stringProvider);
		mFeedContext = context;
	}

	@Override
	public MediaSelectorCursor getModel(Request request) throws ModelProviderException
	{
		Cachable<MediaSelectorCursor> cursor = mProvider.getCachable(request);
		return cursor != null ? cursor.mObject : null;	
	}

	@Override
	public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException
	{
		// Throws ClassCastException if the params are not this class's Params.
		MediaSelectorFeed.Params mediaSelectorParams = (Params) params;
		Request request = null;
		
		EndPoints endPoints = mFeedContext.getEndPoints(mediaSelectorParams.storageHint);
		// Without endpoints for the storage hint the request stays null.
		if ( endPoints != null)
		{
			Asset mediaSelectorAsset = endPoints.getMediaSelector(mediaSelectorParams.programmeVersionId);
			request = createRequest(mediaSelectorAsset, mediaSelectorParams.storageHint);
		}
		
		return request;
	}

	public static class Params extends ModelFeed.Params
	{
		public String programmeVersionId;
		
		/**
		 * Only the id is set here; storageHint is the inherited field and must be set separately.
		 */
		public Params(String programmeVersionId)
		{
			this.programmeVersionId = programmeVersionId;
		}
	}
	
	public static class MediaSelectorCursorTransformer implements CachableProvider<MediaSelectorCursor>
	{
		private CachableProvider<String> mStringProvider;
		
		public MediaSelectorCursorTransformer(CachableProvider<String> stringProvider)
		{
			mStringProvider = stringProvider;
		}

		@Override
		public Cachable<MediaSelectorCursor> getCachable(Request request) throws ModelProviderException
		{
			// Despite its name, this local holds the cached string response, not a provider.
			Cachable<String> stringProvider = mStringProvider.getCachable(request);

			if ( stringProvider != null )
			{
				String json = stringProvider.mObject;

				if ( json != null )
				{
					try
					{
						MediaSelectorCursor mediaSelectorCursor = MediaSelectorManager.createWithJson(json);
						// Wraps the cursor together with the string cachable so both travel as one
						// Cachable.
						return Cachable.clone(stringProvider, mediaSelectorCursor);
					}
					catch (IllegalArgumentException illegalArgumentException)
					{
						// Invalidates the response and falls through to null, so callers see a
						// missing cursor rather than an exception.
						mStringProvider.responseInvalid(request);
					}
				}
			}

			return null;
		}

		@Override
		public void responseInvalid(Request request)
		{
			mStringProvider.responseInvalid(request);
		}
	}
}
