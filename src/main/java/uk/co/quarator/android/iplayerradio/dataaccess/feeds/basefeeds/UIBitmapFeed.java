/*
 * Bitmap feed that can put a memory cache layer in front of the inherited file-cached chain, and
 * hands that combined provider to every lookup.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds;

import uk.co.quarator.android.iplayerradio.dataaccess.cache.CacheLayer;
import uk.co.quarator.android.iplayerradio.dataaccess.cache.MemoryCache;
import uk.co.quarator.android.iplayerradio.dataaccess.cache.MemoryCacheWrapper;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradio.dataaccess.util.BitmapHolder;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;

public abstract class UIBitmapFeed extends FileCachedBitmapFeed {
	
	private CachableProvider<BitmapHolder> mProvider;

	public UIBitmapFeed(FeedContext feedContext) {
		this(feedContext, true);
	}
	
	public UIBitmapFeed(FeedContext feedContext, boolean useMemCache) {
		super(feedContext);
		if (useMemCache) {
			MemoryCache memCache = feedContext.getCachableProviderContext().getMemoryCache();
			MemoryCacheWrapper<BitmapHolder> memCacheWrapper = new MemoryCacheWrapper<BitmapHolder>(memCache);
			// This must call super.getBitmapProvider(), because the override below would return
			// mProvider, which is still null at this point.
			mProvider = new CacheLayer<BitmapHolder>(memCacheWrapper, super.getBitmapProvider());
		} else {
			mProvider = super.getBitmapProvider();
		}
	}
	
	/**
	 * Overriding this makes the inherited getModel go through mProvider, including the memory
	 * layer when it is enabled.
	 */
	@Override
	protected CachableProvider<BitmapHolder> getBitmapProvider() {
		return mProvider;
	}
}
