/*
 * Collects the ids of the episodes that report themselves as video, and builds a task that
 * requests Nitro versions for those ids through the feed manager. The id array is fixed when the
 * object is built. getTask does not check whether the array is empty, so callers use
 * hasVideoProgrammes to learn whether any video episode was found.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.promotions;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroVersions;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroVersionsFeed;

public class VideoVersionsLoader {

    private final String[] mPids;
    private final FeedManager mFeedManager;

    public VideoVersionsLoader(List<Episode> episodes, FeedManager feedManager) {
        mFeedManager = feedManager;
        mPids = getAllVideoProgrammePids(episodes);
    }

    public boolean hasVideoProgrammes() {
        return mPids.length > 0;
    }

    public ModelLoaderTask<NitroVersions> getTask() {
        final ModelFeed.Params requestParams = NitroVersionsFeed.createRequestParams(mPids);
        ModelFeed nitroVersionsFeed = mFeedManager.getModelFeed(NitroVersionsFeed.class);
        // Each call builds a new task over the same pid array, and the feed manager also serves as
        // the task's try-token factory.
        ModelLoaderTask<NitroVersions> feedModelTask = new GetFeedModelTaskBase<NitroVersions>(nitroVersionsFeed, requestParams, mFeedManager);
        return feedModelTask;
    }

    /**
     * Keeps list order: for [audio A, video B, video C] the result is {B's id, C's id}. A null
     * list throws NullPointerException in the loop.
     */
    private String[] getAllVideoProgrammePids(List<Episode> episodes) {
        final ArrayList<String> videoPids = new ArrayList<String>();
        for (Episode episode : episodes) {
            if (episode.isVideo()) {
                videoPids.add(episode.getId());
            }
        }
        return videoPids.toArray(new String[videoPids.size()]);
    }

}
