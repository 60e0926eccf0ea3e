/*
 * Finds what a station is broadcasting now and next by chaining two loads. ChainedModelLoaderTask
 * first runs getModelLoaderTask to fetch the stations list. It then hands that list to
 * getNextModelLoaderTask, which looks up the station's outlet id and builds the now/next loader
 * for that outlet. Both loaders draw their feeds from the same FeedManager.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import java.util.Calendar;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.BroadcastsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ChainedModelLoaderTask;

public final class NowNextLoaderTask extends ChainedModelLoaderTask<StationsList, BroadcastsList> {

    private final StationId stationId;
    private final FeedManager feedManager;


    public NowNextLoaderTask(final StationId stationId, final FeedManager feedManager) {
        this.stationId = stationId;
        this.feedManager = feedManager;
    }

    /**
     * A station id missing from the loaded list becomes a TaskCreationFailedException wrapping the
     * lookup exception, so no second loader is built for it.
     */
    @Override
    protected TaskQueue<BroadcastsList> getNextModelLoaderTask(final StationsList modelList) throws ChainedModelLoaderTask.TaskCreationFailedException {
        try {
            return createNowNextTaskWithOutlet(modelList.getStation(stationId).getOutletId());
        } catch (final StationsList.StationNotFoundException e) {
            throw new ChainedModelLoaderTask.TaskCreationFailedException(e);
        }
    }

    @Override
    protected ModelLoader<StationsList> getModelLoaderTask() {
        final ModelFeed.FeedParams params = new ModelFeed.FeedParams();
        final ModelFeed<StationsList> feed = feedManager.getFeed(StationsFeed.class);
        return new ModelLoader<StationsList>(feed, params, getTryTokenFactory());
    }

    /**
     * Returns the FeedManager itself, which both ModelLoaders take as their third argument.
     */
    private FeedManager getTryTokenFactory() {
        return feedManager;
    }



    private ModelLoader<BroadcastsList> createNowNextTaskWithOutlet(final StationOutletId sid) {
        final NitroNowNextFeed.Params params = new NitroNowNextFeed.Params();
        params.stationId = sid;
        // endFrom is the current time, normalized by NitroUtils at minute granularity, plus one
        // second. The calendar is not changed between the two getTime calls, so endFrom and
        // validDate name the same instant.
        final Calendar calendar = NitroUtils.normalizeTo(Calendar.getInstance(), Calendar.MINUTE);
        calendar.add(Calendar.SECOND, 1);

        params.endFrom = NitroUtils.nitroDateFormat().format(calendar.getTime());
        params.validDate = calendar.getTime();
        final ModelFeed<BroadcastsList> feed = feedManager.getFeed(NitroNowNextFeed.class);
        return new ModelLoader<BroadcastsList>(feed, params, getTryTokenFactory());
    }

}
