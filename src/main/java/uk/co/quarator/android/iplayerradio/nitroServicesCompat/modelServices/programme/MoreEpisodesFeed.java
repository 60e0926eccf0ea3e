/*
 * Turns the available-episodes Nitro feed into a feed of Episode lists with playlist URLs set.
 * Request preparation and parameters go straight to the source feed, so requests are shaped
 * exactly as it shapes them. Only the model step converts the results.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroAvailableEpisodesFeed;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class MoreEpisodesFeed extends ModelFeed<List<Episode>> {

    private ModelFeed<NitroProgrammeList> mSourceFeed;
    private FeedContext mFeedContext;

    public MoreEpisodesFeed(FeedContext feedContext) {
        super(feedContext);
        mFeedContext = feedContext;
        mSourceFeed = new NitroAvailableEpisodesFeed(feedContext);
    }

    @NotNull
    @Override
    public List<Episode> getModel(Request request) throws ModelProviderException {
        // The same request is used for the source feed and for the playlist configuration lookup.
        NitroProgrammeList nitroProgrammeList = mSourceFeed.getModel(request);

        List<Episode> list;
        // An empty source result gives a new empty list rather than null, which keeps the NotNull
        // contract, and it skips the configuration lookup.
        if (nitroProgrammeList.hasItems()) {
            list = NitroProgrammeUtilsCompat.createEpisodeList(nitroProgrammeList);
            EpisodeListFeeds.setEpisodePlaylistUrls(mFeedContext, request, list);
        } else {
            list = new ArrayList<Episode>();
        }

        return list;
    }

    @NotNull
    @Override
    public Request prepareRequest(Params params) throws ModelProviderException {
        return mSourceFeed.prepareRequest(params);
    }


    /**
     * Takes the same identifier and page number that the source feed expects.
     */
    public static ModelFeed.Params createRequestParams(String tlecId, int page) {
        return NitroAvailableEpisodesFeed.createRequestParams(tlecId, page);
    }

}
