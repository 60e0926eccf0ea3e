/*
 * Base for bitmap feeds. The constructor builds one provider chain that downloads, scales,
 * file-caches and decodes images, and getModel sends each request through getBitmapProvider().
 * Because getModel uses the overridable getter, a subclass can put another layer, such as a memory
 * cache, in front of this chain.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.BitmapRequest;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.BitmapHolder;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;

public abstract class FileCachedBitmapFeed extends ModelFeed<BitmapHolder> {
	/**
	 * Sentinel max size meaning no limit; BitmapParams defaults to it.
	 */
	public static int NO_MAX_SIZE = -1;
	
	public static class BitmapParams extends Params {
		public int maxSize = NO_MAX_SIZE;
	}
	
	private final CachableProvider<BitmapHolder> mBitmapProvider;
	private final FeedContext mFeedContext;

	public FileCachedBitmapFeed(FeedContext feedContext) {
		super(feedContext);
		// The chain is created once per feed and reused for every request.
		mBitmapProvider = CommonProviders.createFileCachedBitmapProvider(feedContext.getCachableProviderContext());
		mFeedContext = feedContext;
	}
	
	protected FeedContext getFeedContext() {
		return mFeedContext;
	}
	
	protected CachableProvider<BitmapHolder> getBitmapProvider() {
		return mBitmapProvider;
	}

	@Override
	public BitmapHolder getModel(Request request) throws ModelProviderException {
		// Goes through the getter, not the field, so a subclass override is used; a null cachable
		// yields a null bitmap.
		Cachable<BitmapHolder> cachable = getBitmapProvider().getCachable(request);
		return (cachable != null) ? cachable.mObject : null;
	}
	
	public BitmapRequest createBitmapRequest(Asset asset, int storageHint, int maxSize) throws ModelProviderException {
		BitmapRequest request = new BitmapRequest();
		request.setStorageHint(storageHint);
		request.setUrl(stringToUrl(asset.getUrl()));
		request.setMaxSize(maxSize);
		request.setCacheClearancePriorty(asset.getCacheClearancePriority());
		request.setConnectionTimeout(asset.getConnectionTimeout());
		request.setTryToken(createTryToken(asset));
		return request;
	}
	
	/**
	 * Same as the public overload, but leaves max size at the BitmapRequest default.
	 */
	protected BitmapRequest createBitmapRequest(Asset asset, int storageHint) throws ModelProviderException {
		BitmapRequest request = new BitmapRequest();
		request.setStorageHint(storageHint);
		request.setUrl(stringToUrl(asset.getUrl()));
		request.setCacheClearancePriorty(asset.getCacheClearancePriority());
		request.setConnectionTimeout(asset.getConnectionTimeout());
		request.setTryToken(createTryToken(asset));
		return request;
	}
	
}
