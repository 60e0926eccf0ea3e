/*
 * A base feed whose model is a bitmap, loaded through a provider from ProviderFactory. The
 * constructor picks the provider once. It is either wrapped in a CachingProvider backed by the
 * context's cache store, or used directly. getModel hands each request to that provider and
 * unwraps the returned value.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.basefeeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher.CachingProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memcache.Cache2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memcache.CacheRequestHandler;

public abstract class UIBitmapFeed extends AbstractModelFeed<BitmapHolder> {
    private final CachableProvider<BitmapHolder> bitmapProvider;

    public UIBitmapFeed(FeedContext context) {
        this(context, true);
    }

    /**
     * Passing false skips the cache store, so every getModel call goes straight to the wrapped
     * bitmap provider. The one-argument constructor always enables caching.
     */
    public UIBitmapFeed(FeedContext context, boolean useCache) {
        super(context);
        CachableProvider<BitmapHolder> wrappedBitmapProvider = ProviderFactory.bitmapProvider(context);
        if (useCache) {
            Cache2 bitmapCache = context.getCacheStore();
            CacheRequestHandler requestHandler = new CacheRequestHandler<>(bitmapCache);
            this.bitmapProvider = new CachingProvider<>(requestHandler, wrappedBitmapProvider);
            // The early return keeps the final bitmapProvider field from being assigned a second
            // time below.
            return;
        }
        this.bitmapProvider = wrappedBitmapProvider;
    }

    @Override
    public BitmapHolder getModel(FeedRequest request) throws BaseDataException {
        // getCachable returns a wrapper, and only its value field is handed back to the caller.
        return this.bitmapProvider.getCachable(request).value;
    }
}
