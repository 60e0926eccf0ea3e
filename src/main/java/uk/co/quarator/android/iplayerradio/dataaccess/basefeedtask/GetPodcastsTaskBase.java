/*
 * Fetches the podcast list from PodcastsFeed with default params and passes it, null included, to
 * onPodcastsReceived.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.PodcastsFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.model.podcasts.Podcast;

public abstract class GetPodcastsTaskBase extends GetFeedModelTaskBase<List<Podcast>> {
    private static final String TAG = GetPodcastsTaskBase.class.getCanonicalName();

    public GetPodcastsTaskBase() {
        super(PodcastsFeed.class, new ModelFeed.Params());
    }

    @Override
    protected void onModelLoaded(List<Podcast> podcasts) {
        // Because this method is overridden, any listener set on this task is never called.
        onPodcastsReceived(podcasts);
    }

    // can be overridden by subclass
    protected abstract void onPodcastsReceived(List<Podcast> podcasts);
}
