/*
 * Loads a podcast's image bitmap from PodcastImageFeed for a podcast id and resolution. The class
 * is concrete, so callers collect the bitmap through setOnBitmapLoadedListener.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.PodcastImageFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;

public class GetPodcastImageTaskBase extends GetBitmapTaskBase {

    public GetPodcastImageTaskBase(String podcastId, Resolution res) {
        super(PodcastImageFeed.class, getParams(podcastId, res));
    }

    /**
     * Changes the resolution in the stored params in place. It affects the fetch only if called
     * before the request is built or after reset().
     */
    public void setRes(Resolution res) {
        PodcastImageFeed.Params params = (PodcastImageFeed.Params) super.getParams();
        params.res = res;
    }

    private static ModelFeed.Params getParams(String podcastId, Resolution res) {
        PodcastImageFeed.Params params = new PodcastImageFeed.Params();
        params.podcastId = podcastId;
        params.res = res;
        return params;
    }

}
