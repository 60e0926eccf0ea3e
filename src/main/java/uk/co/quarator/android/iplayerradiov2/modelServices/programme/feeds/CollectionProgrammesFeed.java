/*
 * Gives one page of the programmes in a collection as a Page of Programme, built on
 * NitroCollectionProgrammesFeed. prepareRequest is passed through unchanged, and getModel converts
 * the fetched NitroProgrammeList with the config from the FeedContext. Params must therefore come
 * from createRequestParams and go through prepareRequest before getModel is called.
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
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

public final class CollectionProgrammesFeed extends AbstractModelFeed<Page<Programme>>{

    private NitroCollectionProgrammesFeed sourceFeed;
    
    private final FeedContext feedContext;

    public CollectionProgrammesFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        sourceFeed = new NitroCollectionProgrammesFeed(feedContext);
    }

    @Override
    public FeedRequest prepareRequest(FeedParams params) throws UnavailableDataException {
        return sourceFeed.prepareRequest(params);
    }
    
    @Override
    public Page<Programme> getModel(FeedRequest feedRequest) throws BaseDataException {
        NitroProgrammeList model = sourceFeed.getModel(feedRequest);
        // Uses the same ProgrammeFeedUtil conversion as the TLEC-based feeds, but applies no brand
        // or series filtering.
        return ProgrammeFeedUtil.createProgrammeList(model, feedContext.getConfig());
    }
    
    public static FeedParams createRequestParams(CollectionId collectionId, int page){
        // The typed CollectionId is reduced to its string value here, because the source feed's
        // Params holds the id as a plain String.
        return NitroCollectionProgrammesFeed.createRequestParams(collectionId.stringValue(), page);
    }
    
}
