/*
 * Fetches the podcast feed for an RSS URL through PodcastRssFeed and passes the result, null
 * included, to onPodcastFeedReceived.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.PodcastRssFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastFeed;

public abstract class GetPodcastFeedTaskBase extends GetFeedModelTaskBase<PodcastFeed> {
    private static final String TAG = GetPodcastFeedTaskBase.class.getCanonicalName();

    /**
     * Static so it can run inside super(...). The URL string is passed through as given.
     */
    private static ModelFeed.Params getParams(String rssFeedUrlString) {
        PodcastRssFeed.Params params = new PodcastRssFeed.Params();
        params.rssUrl = rssFeedUrlString;
        return params;
    }

    public GetPodcastFeedTaskBase(String rssFeedUrlString) {
        super(PodcastRssFeed.class, getParams(rssFeedUrlString));
    }

    @Override
    protected void onModelLoaded(PodcastFeed feed) {
        // There is no null check, so implementations receive null when the feed produced nothing.
        onPodcastFeedReceived(feed);
    }

    // can be overridden by subclass
    protected abstract void onPodcastFeedReceived(PodcastFeed podcastFeed);
}
