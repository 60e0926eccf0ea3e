/*
 * Adapts the raw programme-list feed to the app's model: request preparation and parameter
 * building are delegated to a NitroProgrammeListFeed, and the list it returns is converted into a
 * ProgrammeList. Callers pass the Request from prepareRequest back into getModel, both going
 * through the same source feed.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.model.ProgrammeList;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class ProgrammeListFeed extends ModelFeed<ProgrammeList> {
    /**
     * Created once in the constructor with this feed's context and used for all fetching and
     * parsing.
     */
    private ModelFeed<NitroProgrammeList> mSourceFeed;

    public ProgrammeListFeed(FeedContext feedContext) {
        super(feedContext);
        mSourceFeed = new NitroProgrammeListFeed(feedContext);
    }

    @NotNull
    @Override
    public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException {
        return mSourceFeed.prepareRequest(params);
    }

    @NotNull
    @Override
    public ProgrammeList getModel(Request request) throws ModelProviderException {
        NitroProgrammeList nitroProgrammeList = mSourceFeed.getModel(request);
        // The source feed yields the raw list, which is converted here, so the result depends only
        // on that data.
        return NitroProgrammeUtils.createProgrammeList(nitroProgrammeList);
    }

    public static Params createParams(String[] programmeIds, boolean includeAvailability) {
        // Params are built by the source feed, so they match what its prepareRequest expects.
        return NitroProgrammeListFeed.createRequestParams(programmeIds, includeAvailability);
    }
}
