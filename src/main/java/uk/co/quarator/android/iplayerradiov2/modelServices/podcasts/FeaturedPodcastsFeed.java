/*
 * Loads the featured podcasts list and reduces it to the ids of its featured items. The
 * constructor builds a string provider from the feed context and the request properties from
 * NitroUtils, then wraps it in a FeaturedPodcastsListTransformer. prepareRequest turns the
 * configured featured-podcasts URL into a FeedRequest. getModel passes that request to the
 * transformer and returns only getFeaturedItemIds from the cached value.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.RawFeaturedPodcastsList;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;

public final class FeaturedPodcastsFeed extends AbstractModelFeed<List<String>>{

    private final FeaturedPodcastsListTransformer nitroTransformer;
    private FeedContext feedContext;

    public FeaturedPodcastsFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        CachableProvider<String> nitroProvider = ProviderFactory.stringProvider(feedContext, true, NitroUtils.getNitroRequestProperties());
        nitroTransformer = new FeaturedPodcastsListTransformer(nitroProvider);
    }

    @Override
    public FeedRequest prepareRequest(ModelFeed.FeedParams feedParams) throws UnavailableDataException {
        // Only the storage hint is read from the generic params; the URL always comes from
        // configuration.
        return prepareRequest(feedParams.storageHint);
    }

    public FeedRequest prepareRequest(int storageHint) throws UnavailableDataException {
        return createRequest(feedContext.getConfig().getFeaturedPodcastsUrlBuilder().buildQuery(), storageHint);
    }

    @Override
    public List<String> getModel(FeedRequest request) throws BaseDataException {
        // Only the id list leaves this feed; the rest of the parsed RawFeaturedPodcastsList is
        // dropped once the cachable wrapper is unwrapped through its value field.
        return nitroTransformer.getCachable(request).value.getFeaturedItemIds();
    }

}
