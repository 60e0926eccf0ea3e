/*
 * Turns one page of available episodes for a TLEC id into a Page of Programme models by wrapping
 * NitroAvailableEpisodesFeed. Callers build params with createRequestParams, turn them into a
 * FeedRequest with prepareRequest, then pass that request to getModel. The first two steps are
 * handed straight to the source feed, and getModel converts the source's NitroProgrammeList using
 * the config from the shared FeedContext.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

public final class AvailableEpisodesFeed extends AbstractModelFeed<Page<Programme>> {
    
    private final NitroAvailableEpisodesFeed sourceFeed;
    private final FeedContext feedContext;

    public AvailableEpisodesFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        // The wrapper and its source share one FeedContext, so URL building and conversion read
        // the same config.
        sourceFeed = new NitroAvailableEpisodesFeed(feedContext);
    }
    
    @Override
    public Page<Programme> getModel(FeedRequest feedRequest) throws BaseDataException {
        NitroProgrammeList nitroPopularRadioBroadcasts = sourceFeed.getModel(feedRequest);
        
        // Config is read on each call, not held from construction, so the conversion follows the
        // current config.
        return ProgrammeFeedUtil.createProgrammeList(nitroPopularRadioBroadcasts, feedContext.getConfig());
    }
   
    @Override
    public FeedRequest prepareRequest(FeedParams params) throws UnavailableDataException {
        return sourceFeed.prepareRequest(params);
    }
    
    /**
     * Returns the source feed's own Params type, which is the type its prepareRequest casts to.
     */
    public static FeedParams createRequestParams(TlecId tleoId, int page){
        return NitroAvailableEpisodesFeed.createRequestParams(tleoId, page);
    }

}
