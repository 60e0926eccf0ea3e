/*
 * Builds every track operation on one shared FeedManager. Each public task method creates a
 * data-access loader, either a ModelLoader over a feed and its params or a NowPlayingTask. It then
 * wraps the loader in a ServiceTaskAdapter tied to the caller's TaskQueue, so callers only see
 * ServiceTask. The live track list reuses the private loader factories through two provider
 * callbacks handed to LiveTracksTask. The image method that returns directly calls the feed
 * without any task.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ReasonDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplaying.NowPlayingTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.TrackImageFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.aps.LiveTracksTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.aps.TracksFeed;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class TrackServicesImpl implements TrackServices {
    private final FeedManager feedManager;

    public TrackServicesImpl(FeedManager feedManager) {
        this.feedManager = feedManager;
    }

    @Override
    public ServiceTask<BitmapHolder> createTrackImageTask(String recordId, TaskQueue taskQueue) {
        return new ServiceTaskAdapter<BitmapHolder>(createTrackImageTask(recordId), taskQueue);
    }

    /**
     * Returns the unwrapped data-access loader. Its TaskQueue type is written in full because the
     * simple name already refers to the tasks package type imported above.
     */
    private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<BitmapHolder> createTrackImageTask(String recordId) {
        ModelFeed feed = this.feedManager.getFeed(TrackImageFeed.class);
        TrackImageFeed.Params params = new TrackImageFeed.Params();
        params.recordId = recordId;
        return new ModelLoader<>(feed, params, this.feedManager);
    }

    @Override
    public ServiceTask<List<Track>> createTrackListTask(ProgrammeId programmeId, TaskQueue taskQueue) {
        return new ServiceTaskAdapter<List<Track>>(createTrackListTask(programmeId), taskQueue);
    }

    /**
     * Same shape as the image loader, but the params come from TracksFeed.createRequestParams with
     * the programme id's string form. The live track list provider also calls this.
     */
    private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Track>> createTrackListTask(ProgrammeId programmeId) {
        ModelFeed feed = this.feedManager.getFeed(TracksFeed.class);
        ModelFeed.FeedParams params = TracksFeed.createRequestParams(programmeId.stringValue());
        return new ModelLoader<>(feed, params, this.feedManager);
    }

    @Override
    public BitmapHolder getTrackImageOnUiThread(String recordId) throws ReasonDataException {
        TrackImageFeed feed = (TrackImageFeed) this.feedManager.getFeed(TrackImageFeed.class);
        TrackImageFeed.Params params = new TrackImageFeed.Params();
        // Unlike the task path, which leaves storageHint unset, this call sets it to 1 before
        // preparing the request.
        params.storageHint = 1;
        params.recordId = recordId;
        try {
            // Prepares the request and loads the model on the calling thread, with no task or
            // queue involved.
            return feed.getModel(feed.prepareRequest(params));
        } catch (BaseDataException e) {
            // Any BaseDataException from preparing or loading is wrapped, so callers deal with the
            // single checked type the interface declares.
            throw new ReasonDataException(e);
        }
    }

    @Override
    public ServiceTask<Track> createNowPlayingTask(StationId stationId, TaskQueue taskQueue) {
        NowPlayingTask task = new NowPlayingTask(stationId, this.feedManager);
        return new ServiceTaskAdapter<Track>(task, taskQueue);
    }

    @Override
    public ServiceTask<List<Track>> createLiveTrackListTask(StationId stationId, ProgrammeId programmeId,
            TaskQueue taskQueue) {
        // Passes a null broadcast time, so both live variants share one construction path; what
        // null means is left to LiveTracksTask.
        return createLiveTrackListTaskWithTimePopulatedFromBroadcast(stationId, programmeId, null, taskQueue);
    }

    @Override
    public ServiceTask<List<Track>> createLiveTrackListTaskWithTimePopulatedFromBroadcast(StationId stationSlug,
            ProgrammeId programmeId, Date broadcastTime, TaskQueue taskQueue) {
        // Lets LiveTracksTask create track list loaders on demand for any programme id. The
        // qualified outer call is required: an unqualified call inside this anonymous class would
        // resolve to this same method and recurse.
        LiveTracksTask.TrackListTaskProvider trackListTaskProvider = new LiveTracksTask.TrackListTaskProvider() {
            @Override
            public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Track>> createTrackListTask(ProgrammeId programmeId) {
                return TrackServicesImpl.this.createTrackListTask(programmeId);
            }
        };
        // Supplies fresh NowPlayingTask loaders for a station, built as in createNowPlayingTask
        // but left unwrapped.
        LiveTracksTask.NowPlayingTaskProivder nowPlayingTaskProvider = new LiveTracksTask.NowPlayingTaskProivder() {
            @Override
            public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Track> createNowPlayingTask(StationId stationId) {
                return new NowPlayingTask(stationId, TrackServicesImpl.this.feedManager);
            }
        };
        // The caller's TaskQueue is applied once, around the whole LiveTracksTask; loaders
        // produced by the providers get no adapter of their own.
        LiveTracksTask task = new LiveTracksTask(this.feedManager, stationSlug, programmeId, broadcastTime,
                trackListTaskProvider, nowPlayingTaskProvider);
        return new ServiceTaskAdapter<List<Track>>(task, taskQueue);
    }
}
