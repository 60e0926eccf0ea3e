/*
 * Fetches a single Nitro programme by reusing NitroProgrammeListFeed with a one-element id array
 * and taking the first result. createRequestParams wraps the id, prepareRequest passes straight
 * through to the list feed, and getModel unwraps the list that comes back.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.model.ids.TopLevelProgrammeIdentifier;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

public final class NitroProgrammeFeed extends AbstractModelFeed<NitroProgramme> {

    private final NitroProgrammeListFeed sourceFeed;

    public NitroProgrammeFeed(FeedContext feedContext) {
        super(feedContext);
        sourceFeed = new NitroProgrammeListFeed(feedContext);
    }

    @Override
    public NitroProgramme getModel(FeedRequest feedRequest) throws BaseDataException {
        NitroProgrammeList programmeList = sourceFeed.getModel(feedRequest);
        // An empty result is turned into a DetailedDataException, so a missing programme is
        // reported as an error rather than as an empty value.
        if(!programmeList.hasItems()){
            throw new DetailedDataException("Could not find nitro programme");
        }
        // If the list holds more than one item, only the first is returned.
        return programmeList.getFirstResultsItem();
    }

    @Override
    public FeedRequest prepareRequest(FeedParams params) throws UnavailableDataException {
        return sourceFeed.prepareRequest(params);
    }
    
    public static FeedParams createRequestParams(TopLevelProgrammeIdentifier pid){
        // A single id is wrapped as a one-element array, so pid becomes [pid], because the list
        // feed's params take an array of ids.
        final TopLevelProgrammeIdentifier[] pids = new TopLevelProgrammeIdentifier[1];
        pids[0] = pid;
        return NitroProgrammeListFeed.createRequestParams(pids);
    }
}
