/*
 * Builds bitmap requests from a plain URL instead of an asset, for a UI bitmap feed that by
 * default adds the shared memory cache in front of the file-cached network chain.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import uk.co.quarator.android.iplayerradio.dataaccess.TryToken;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.FileCachedBitmapFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.UIBitmapFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.BitmapRequest;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;

public class UrlMemCachedBitmapFeed extends UIBitmapFeed {
	
	/**
	 * maxSize is inherited and starts at NO_MAX_SIZE; storageHint starts at 0.
	 */
	public static class Params extends FileCachedBitmapFeed.BitmapParams {
		public String url;
	}

	public UrlMemCachedBitmapFeed(FeedContext feedContext) {
		// Public callers always get the memory cache layer; only subclasses can turn it off.
		this(feedContext, true);
	}

	protected UrlMemCachedBitmapFeed(FeedContext feedContext, boolean useMemCache) {
		super(feedContext, useMemCache);
	}

	@Override
	public BitmapRequest prepareRequest(ModelFeed.Params params) throws ModelProviderException {
		// Callers must pass this class's Params; any other Params type fails here with a
		// ClassCastException.
		UrlMemCachedBitmapFeed.Params urlParams = (UrlMemCachedBitmapFeed.Params)params;
		CachableProviderContext context = getFeedContext().getCachableProviderContext();
		// Retry timing comes only from the context defaults, since there is no asset to override
		// them; the start time is now.
		TryToken tryToken = new TryToken(
				context.getInitialOnlineDelay(),
				context.getOnlineDelayMultiplier(),
				context.getOfflineDelay(),
				context.getMaxConsecutiveOfflineFailures(),
				System.currentTimeMillis(),
				context.getRequestStartWindow());
		BitmapRequest request = new BitmapRequest();
		request.setUrl(stringToUrl(urlParams.url));
		request.setStorageHint(urlParams.storageHint);
		request.setTryToken(tryToken);
		request.setMaxSize(urlParams.maxSize);
		return request;
	}

}
