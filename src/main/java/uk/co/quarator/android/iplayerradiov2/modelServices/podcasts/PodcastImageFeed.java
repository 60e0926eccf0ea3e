/*
 * Loads podcast artwork as a BitmapHolder. Callers pass a Params with the image URL and storage
 * hint. prepareRequest rewrites the URL for the image-size recipe named in the configuration, then
 * builds an IndexedRequest carrying the storage hint, the context's maximum podcast image size and
 * a new try token. getModel fetches that request through a bitmap provider built from the same
 * context.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.IndexedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.UrlUtils;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.RecipeUrl;

public final class PodcastImageFeed extends AbstractModelFeed<BitmapHolder>{
    /**
     * prepareRequest(FeedParams) casts to this type, so passing any other FeedParams subclass
     * throws ClassCastException.
     */
    public static class Params extends ModelFeed.FeedParams {
        public String imageUrl;
    }

    private final CachableProvider<BitmapHolder> bitmapProvider;
    private final FeedContext feedContext;

    public PodcastImageFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        bitmapProvider = ProviderFactory.bitmapProvider(feedContext);
    }

    @Override
    public FeedRequest prepareRequest(ModelFeed.FeedParams feedParams) throws UnavailableDataException {
        Params params = (Params)feedParams;
        return prepareRequest(params.storageHint, params.imageUrl);
    }

    public FeedRequest prepareRequest(int storageHint, String imageUrl) throws UnavailableDataException {
        final String podcastImageSize = feedContext.getConfig().getPodcastImageSize();
        // The URL fetched is the recipe form for the configured size, converted by UrlUtils, not
        // imageUrl as given.
        return IndexedRequest.create(UrlUtils.toUrl(new RecipeUrl(imageUrl).forRecipe(podcastImageSize)), storageHint, feedContext.getMaxPodcastImageSize(),
                createTryToken());
    }

    @Override
    public BitmapHolder getModel(FeedRequest request) throws BaseDataException {
        // Returns only the bitmap, unwrapping the cachable.
        return bitmapProvider.getCachable(request).value;
    }
}
