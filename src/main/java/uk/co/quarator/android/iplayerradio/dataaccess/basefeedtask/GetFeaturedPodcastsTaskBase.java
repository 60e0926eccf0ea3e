/*
 * Fetches featured podcasts from FeaturedPodcastsFeed with default params and passes a non-null
 * result to onFeaturedPodcastsReceived.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.FeaturedPodcastsFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.model.podcasts.Featured;

public abstract class GetFeaturedPodcastsTaskBase extends GetFeedModelTaskBase<Featured> {

    public GetFeaturedPodcastsTaskBase() {
        super(FeaturedPodcastsFeed.class, new ModelFeed.Params());
    }

    @Override
    protected void onModelLoaded(Featured featuredPodcasts) {
        // A null result stops here: the subclass gets no call, and because this method is
        // overridden, any listener set on the task is never called either.
        if ((featuredPodcasts != null)){
            onFeaturedPodcastsReceived(featuredPodcasts);
        }
    }

    protected abstract void onFeaturedPodcastsReceived(Featured featured);
}
