/*
 * Fetches one page of available programmes for a TLEC id through
 * NitroAvailableProgrammesForTlecFeed, converts it to a Page of Programme, and then drops every
 * entry that is a brand or series. Request building is handed straight to the source feed, so
 * params from createRequestParams must go through prepareRequest before the resulting request
 * reaches getModel.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import java.util.ArrayList;
import java.util.List;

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

public final class AvailableProgrammesForTlecFeed extends AbstractModelFeed<Page<Programme>> {
    
    private final NitroAvailableProgrammesForTlecFeed sourceFeed;
    private final FeedContext feedContext;

    public AvailableProgrammesForTlecFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        sourceFeed = new NitroAvailableProgrammesForTlecFeed(feedContext);
    }
    
    @Override
    public Page<Programme> getModel(FeedRequest feedRequest) throws BaseDataException {
        NitroProgrammeList nitroPopularRadioBroadcasts = sourceFeed.getModel(feedRequest);
        // Conversion happens first and filtering second, because the brand or series flag is read
        // from the converted Programme objects.
        return filterBrandsAndSeries(ProgrammeFeedUtil.createProgrammeList(nitroPopularRadioBroadcasts, feedContext.getConfig()));
    }
    

    /**
     * Builds a new Page holding only the items whose isBrandOrSeries is false, in their original
     * order. The total count is copied from the unfiltered page, so a page of 20 items that holds
     * 3 brands yields 17 items but still reports the source's total. As a result, the list size
     * can be smaller than the reported total.
     */
    private Page<Programme> filterBrandsAndSeries(Page<Programme> list) {
        List<Programme> contents = new ArrayList<Programme>();
        
        for (Programme programme : list.getModelList()) {
            if(!programme.isBrandOrSeries()){
                contents.add(programme);
            }
        }
                
        Page<Programme> newList = new Page<Programme>(contents);
        newList.setTotalCount(list.getTotalCount());
        
        return newList;
    }

    
    @Override
    public FeedRequest prepareRequest(FeedParams params) throws UnavailableDataException {
        return sourceFeed.prepareRequest(params);
    }
    
    /**
     * Passes the id and page through unchanged, so page numbering is whatever the source feed's
     * URL builder expects.
     */
    public static FeedParams createRequestParams(TlecId tleoId, int page){
        return NitroAvailableProgrammesForTlecFeed.createRequestParams(tleoId, page);
    }

}
