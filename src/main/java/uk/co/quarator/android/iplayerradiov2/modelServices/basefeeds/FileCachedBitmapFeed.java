/*
 * Base feed that loads bitmaps through a file-cached provider built from the feed context in the
 * constructor. Callers first build a BitmapRequest carrying the storage hint, the URL parsed from
 * the string, a fresh try token and optionally a maximum size. They then pass it to getModel,
 * which hands it to the provider and unwraps the cached object. Subclasses reach the provider and
 * context through the protected getters.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.basefeeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.commonproviders.BitmapRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.commonproviders.CommonProviders;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public abstract class FileCachedBitmapFeed extends ModelFeed<BitmapHolder>
{
    /**
     * -1 means no size limit; it is also the default for BitmapParams.maxSize.
     */
    public static int NO_MAX_SIZE = -1;

    private final CachableProvider<BitmapHolder> mBitmapProvider;
    private final FeedContext mFeedContext;

    public FileCachedBitmapFeed(final FeedContext feedContext)
    {
        super(feedContext);

        mBitmapProvider = CommonProviders.createFileCachedBitmapProvider(feedContext);
        mFeedContext = feedContext;
    }

    protected FeedContext getFeedContext()
    {
        return mFeedContext;
    }

    protected CachableProvider<BitmapHolder> getBitmapProvider()
    {
        return mBitmapProvider;
    }

    @Override
    @NotNull
    public BitmapHolder getModel(final Request request) throws ModelProviderException
    {
        final Cachable<BitmapHolder> cachable = getBitmapProvider().getCachable(request);
        // Only the bitmap holder is returned; the Cachable wrapper is dropped.
        return cachable.mObject;
    }

    public BitmapRequest createBitmapRequest(final String urlStr, int storageHint, int maxSize) throws ModelProviderException
    {
        final BitmapRequest request = createBitmapRequest(urlStr, storageHint);
        // maxSize is passed through unchanged, so NO_MAX_SIZE reaches the request as -1.
        request.setMaxSize(maxSize);
        return request;
    }

    protected BitmapRequest createBitmapRequest(final String urlStr, final int storageHint) throws ModelProviderException
    {
        final BitmapRequest request = new BitmapRequest();
        request.setStorageHint(storageHint);
        request.setUrl(stringToUrl(urlStr));
        // Each request gets its own try token from createTryToken.
        request.setTryToken(createTryToken());
        return request;
    }

    public static class BitmapParams extends Params{
        public int maxSize = NO_MAX_SIZE;
    }
}
