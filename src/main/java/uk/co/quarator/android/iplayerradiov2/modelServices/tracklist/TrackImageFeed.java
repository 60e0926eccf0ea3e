/*
 * Loads a track image as a BitmapHolder. prepareRequest turns TrackImageFeed.Params into a
 * FeedRequest whose URL comes from the config's track image URL builder. getModel passes that
 * request to a BlockingCache over a refreshable bitmap provider and returns the cached value. A
 * request must be prepared before the model can be read.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache3.BlockingCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;

public final class TrackImageFeed extends AbstractModelFeed<BitmapHolder> {
    private final FeedContext feedContext;
    private final CachableProvider<BitmapHolder> provider;

    public TrackImageFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;

        final CachableProvider<BitmapHolder> cachableProvider = ProviderFactory.refreshableBitmapProvider(feedContext);
        // getModel reads only through this BlockingCache wrapper, never from the refreshable
        // bitmap provider directly.
        this.provider = new BlockingCache<BitmapHolder>(cachableProvider);
    }

    @Override
    public BitmapHolder getModel(final FeedRequest request) throws BaseDataException {
        final Cachable<BitmapHolder> rawData = provider.getCachable(request);
        // The Cachable's value is returned as is, with no null check, so a null value reaches the
        // caller unchanged.
        return rawData.value;
    }

    @Override
    public FeedRequest prepareRequest(ModelFeed.FeedParams feedParams) throws UnavailableDataException {
        // The cast throws ClassCastException if feedParams is not a TrackImageFeed.Params.
        final Params params = (TrackImageFeed.Params) feedParams;

        return prepareRequest(params.storageHint, params.recordId);
    }

    private FeedRequest prepareRequest(final int storageHint, String recordId) throws UnavailableDataException {
        final Config config = feedContext.getConfig();
        final String imageSize = feedContext.getTrackImageSize();

        // The URL is built from the record id and the context's track image size, and the storage hint is
        // passed through to the request unchanged.
        return createRequest(config.getTrackImageUrlBuilder().forImage(recordId, imageSize), storageHint);
    }

    /**
     * recordId selects the image, while storageHint is inherited from FeedParams and passed
     * through.
     */
    public static class Params extends ModelFeed.FeedParams {
        public String recordId;
    }

}
