/*
 * Turns a station id into loader tasks for broadcast data by building a
 * BroadcastsListLoaderTaskCompat whose date and EPG flag pick the query: no date gives now/next, a
 * date gives a schedule, and the flag selects the EPG form. Now/next results are wrapped in
 * NowNextModelLoaderTask, which converts the loaded list into a NowNext, optionally after passing
 * through GetBroadcastsWithEpisodesTask to attach episodes. No task is started here; callers
 * enqueue what is returned.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts;

import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.nownext.NowNext;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.util.Tasks;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ConvertedModelLoaderTask;

public class BroadcastServicesCompatImpl implements BroadcastServicesCompat {

    private final FeedManager mFeedManager;

    public BroadcastServicesCompatImpl(FeedManager feedManager) {
        mFeedManager = feedManager;
    }

    @Override
    public ModelLoaderTask<NowNext> createNowNextTask(String stationId) {
        // A null date makes the list task fetch now/next; the false flag has no effect because the
        // flag is only consulted when a date is set.
        BroadcastsListLoaderTaskCompat broadcastsListTask = new BroadcastsListLoaderTaskCompat(stationId,
        		mFeedManager, null, false);
        NowNextModelLoaderTask nowNextTask = new NowNextModelLoaderTask(broadcastsListTask);
        return nowNextTask;
    }

    @Override
    public ModelLoaderTask<NowNext> createNowNextTaskWithEpisodes(String stationId) {
        // Declared final so the anonymous provider can return this very instance;
        // GetBroadcastsWithEpisodesTask asks the provider for it once, in its constructor.
        final BroadcastsListLoaderTaskCompat broadcastsListTask = new BroadcastsListLoaderTaskCompat(
                stationId, mFeedManager, null, false);
        GetBroadcastsWithEpisodesTask broadcastWithEpisodesTask = new GetBroadcastsWithEpisodesTask(
                new GetBroadcastsWithEpisodesTask.BroadcastsWithEpisodesTaskProvider() {

                    @Override
                    public ModelLoaderTask<List<Broadcast>> createBroadcastsTask() {
                        return broadcastsListTask;
                    }

					// Called only when loaded broadcasts carry at least one non-empty episode id,
					// with the ids already de-duplicated.
					@Override
                    public ModelLoaderTask<List<Episode>> createEpisodesTask(String[] episodePids) {
						return Tasks.createEpisodesTask(mFeedManager, episodePids);
                    }
                });

        NowNextModelLoaderTask nowNextWithEpisodesTask = new NowNextModelLoaderTask(
                broadcastWithEpisodesTask);
        return nowNextWithEpisodesTask;
    }

    @Override
    public ModelLoaderTask<List<Broadcast>> createScheduleTask(String stationId, Date date) {
        BroadcastsListLoaderTaskCompat broadcastsListTask = new BroadcastsListLoaderTaskCompat(
                stationId, mFeedManager, date, false);
        return broadcastsListTask;
    }

    @Override
    public ModelLoaderTask<List<Broadcast>> createEPGScheduleTask(String stationId, Date date) {
        // Same as the schedule task except that passing true switches the list task to its EPG
        // window and mode.
        BroadcastsListLoaderTaskCompat broadcastsListTask = new BroadcastsListLoaderTaskCompat(
                stationId, mFeedManager, date, true);
        return broadcastsListTask;
    }

    /**
     * Adapts any List<Broadcast> task to a NowNext result; the conversion runs on whatever list
     * arrives, including one whose broadcasts have episodes attached.
     */
    private static class NowNextModelLoaderTask extends
            ConvertedModelLoaderTask<NowNext, List<Broadcast>> {

        public NowNextModelLoaderTask(
                ModelLoaderTask<List<Broadcast>> broadcastsListModelLoaderTask) {
            super(broadcastsListModelLoaderTask);
        }

        @Override
        protected NowNext convert(List<Broadcast> broadcasts) {
            NowNext nowNext = new NowNext(broadcasts);
            return nowNext;
        }
    }
}
