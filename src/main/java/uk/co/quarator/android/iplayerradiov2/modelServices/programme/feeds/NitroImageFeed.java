/*
 * Loads a bitmap for a Nitro image whose URL is a template that needs an image size filled in.
 * prepareRequest picks a size from config and resolves the template into a concrete URL before
 * building the request. getModel fetches the bitmap through a refreshable bitmap provider from
 * ProviderFactory.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.RecipeUrlResolver;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;

public final class NitroImageFeed extends AbstractModelFeed<BitmapHolder> {
    
    private final CachableProvider<BitmapHolder> provider;
    private final FeedContext feedContext;

    public NitroImageFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        // Uses a bitmap provider rather than the string provider and transformer pair used by the
        // programme feeds.
        provider = ProviderFactory.refreshableBitmapProvider(feedContext);
    }

    @Override
    public BitmapHolder getModel(FeedRequest req) throws BaseDataException {
        return provider.getCachable(req).value;
    }

    @Override
    public FeedRequest prepareRequest(FeedParams params) throws UnavailableDataException {
        // Params must be NitroImageFeedParams, or the cast throws a ClassCastException. The
        // storage hint is read from the same object.
        NitroImageFeedParams imageParams = (NitroImageFeedParams) params;
        return prepareRequest(imageParams.storageHint, imageParams.templateImageUrl);
    }
    
    /**
     * Public, so a template URL and storage hint can be passed directly without building a
     * NitroImageFeedParams.
     */
    public FeedRequest prepareRequest(int storageHint, String templateImageUrl) throws UnavailableDataException {
        Config config = feedContext.getConfig();
        // Uses the high size when hasHighPixelCount is true and the low size otherwise. The chosen
        // size changes the URL and so the cache entry.
        String imageSize = (feedContext.hasHighPixelCount()) ? config.getImageSizeHi() : config.getImageSizeLo();
        // A new resolver is built on each call from the template URL, so no state is kept between
        // requests.
        RecipeUrlResolver imageUrlResolver = new RecipeUrlResolver(templateImageUrl);
        String url = imageUrlResolver.resolve(imageSize);
        return createRequest(url, storageHint);
    }
}
