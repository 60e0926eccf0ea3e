/*
 * Builds a Page of Programme models for an array of promotion programme ids. It wraps a
 * NitroProgrammeListFeed, passing params and requests straight through to it, and converts the
 * fetched Nitro list with ProgrammeFeedUtil using the current Config.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

/**
 * A feed that returns a page of programmes for a list of programme ids
 */
public final class PromotionsProgrammeListFeed extends AbstractModelFeed<Page<Programme>> {

    /**
     * Typed as the abstract feed, but it is only ever set to a NitroProgrammeListFeed, so the
     * params it receives must be that feed's Params.
     */
    private AbstractModelFeed<NitroProgrammeList> sourceFeed;

    private final FeedContext feedContext;

    public PromotionsProgrammeListFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        sourceFeed = new NitroProgrammeListFeed(feedContext);
    }

    @Override
    public FeedRequest prepareRequest(FeedParams params) throws MessageDataException, UnavailableDataException, NotLoggedInException {
        return sourceFeed.prepareRequest(params);
    }

    @Override
    public Page<Programme> getModel(FeedRequest request) throws BaseDataException {
        return ProgrammeFeedUtil.createProgrammeList(sourceFeed.getModel(request), feedContext.getConfig());
    }

    public static FeedParams createParams(ProgrammeId[] promotionIds) {
        // Java array covariance lets a ProgrammeId[] be passed where a
        // TopLevelProgrammeIdentifier[] is expected, and the array is stored by reference in the
        // params.
        return NitroProgrammeListFeed.createRequestParams(promotionIds);
    }

}
