/*
 * Combines two inner tasks, a programme track list and a station's now-playing track, into one
 * TaskQueue of live tracks. Recent tracks are read synchronously in the constructor. Each task's
 * loaded callback stores its result in a LiveTracksBuilder, and the merged list goes to the
 * listener only once both loaded flags are set. Error listener, validity check and enqueue calls
 * are forwarded to both inner tasks. setOnModelLoadedListener must be called before either task
 * completes, because the callbacks call the listener without a null check.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.aps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;

public final class LiveTracksTask implements TaskQueue<List<Track>> {

    private final TaskQueue<List<Track>> trackListTask;
    private final TaskQueue<Track> nowPlayingTask;

    /**
     * Each flag is set when its task delivers a model (or, for the track list, a
     * DetailedDataException) and is never reset. After both are set, every later load from either
     * task rebuilds and redelivers the list.
     */
    private boolean trackListLoaded = false;
    private boolean nowPlayingTrackLoaded = false;

    private ProgrammeId programmeId;

    private ModelLoadedListener<List<Track>> listener;
    private Date nowBroadcastStartTime;
    LiveTracksBuilder liveTracksBuilder;

    private FeedManager feedManager;

    public LiveTracksTask(final FeedManager feedManager, final StationId stationId, final ProgrammeId programmeId, Date nowBroadcastStartTime, TrackListTaskProvider trackListTaskProvider, NowPlayingTaskProivder nowPlayingTaskProivder) {
        this.programmeId = programmeId;
        this.nowBroadcastStartTime = nowBroadcastStartTime;
        this.feedManager = feedManager;

        liveTracksBuilder = new LiveTracksBuilder();

        // Must run after feedManager and liveTracksBuilder are assigned, since it uses both.
        // Recent tracks are fetched once here, not on each load.
        getRecentTracks();

        // Each factory is called once, here, to make its inner task.
        trackListTask = trackListTaskProvider.createTrackListTask(this.programmeId);
        trackListTask.setOnModelLoadedListener(new ModelLoadedListener<List<Track>>() {
            @Override
            public void onModelLoaded(List<Track> model) {
                onTrackListLoaded(model);
            }
        });

        nowPlayingTask = nowPlayingTaskProivder.createNowPlayingTask(stationId);
        nowPlayingTask.setOnModelLoadedListener(new ModelLoadedListener<Track>() {
            @Override
            public void onModelLoaded(Track model) {
                onNowPlayingTrackLoaded(model);

            }
        });
    }

    private void getRecentTracks() {
        final List<Track> recentTracks = feedManager.getRecentTracksProvider().getRecentTracks(programmeId);
        liveTracksBuilder.setRecentTracks(recentTracks);
    }

    private void onTrackListLoaded(final List<Track> model) {
        trackListLoaded = true;
        // Tracks without on-air time get times derived from the broadcast start; when no broadcast
        // start was given, they are left as they are.
        if (shouldPopulateStartAndEndTimeFromBroadcast()) {
            populateTrackStartAndEndTimes(model);
        }
        // setTrackList reverses model in place before build sorts it.
        liveTracksBuilder.setTrackList(model);
        // Whichever of the two callbacks arrives second triggers the build.
        if (shouldBuildLiveTracks()) {
            listener.onModelLoaded(liveTracksBuilder.build());
        }
    }

    private void populateTrackStartAndEndTimes(final List<Track> model) {
        for (Track track : model) {
            final boolean hasStartTime = track.hasOnAirTimeInfo();
            if (!hasStartTime) {
                track.updateStartAndEndTimeFromBroadcastStart(nowBroadcastStartTime);
            }
        }
    }

    private boolean shouldPopulateStartAndEndTimeFromBroadcast() {
        final boolean noStartTime = nowBroadcastStartTime == null;
        return !noStartTime;
    }

    private void onNowPlayingTrackLoaded(Track model) {
        nowPlayingTrackLoaded = true;
        liveTracksBuilder.setNowPlayingTrack(model);
        if (shouldBuildLiveTracks()) {
            listener.onModelLoaded(liveTracksBuilder.build());
        }
    }

    private boolean shouldBuildLiveTracks() {
        return trackListLoaded && nowPlayingTrackLoaded;
    }

    @Override
    public void setOnModelLoadedListener(ModelLoadedListener<List<Track>> listener) {
        this.listener = listener;
    }

    @Override
    public void setOnErrorListener(final ErrorListener onErrorListener) {
        trackListTask.setOnErrorListener(new ErrorListener() {
            @Override
            public void onError(BaseDataException exception) {
                // A DetailedDataException is taken to mean an empty track list. An empty list is
                // passed to onTrackListLoaded, so the merged list can still be built from the
                // now-playing and recent tracks.
                boolean emptyModel = exception instanceof DetailedDataException;
                if(emptyModel){
                    // when DetailedDataException is thrown we might still get a nowPlayingTrack, which we could then use.
                    onTrackListLoaded(new ArrayList<Track>());
                }else {
                    // Other errors go to the caller and trackListLoaded stays false, so no merged
                    // list is delivered unless a later load succeeds.
                    onErrorListener.onError(exception);
                }
            }
        });
        // Now-playing errors pass straight through and leave nowPlayingTrackLoaded false, so a
        // failed now-playing load holds back the merged list.
        nowPlayingTask.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setValidityChecker(ValidityCheck validityCheck) {
        trackListTask.setValidityChecker(validityCheck);
        nowPlayingTask.setValidityChecker(validityCheck);
    }

    @Override
    public void enqueueAtFront(final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue taskQueue) {
        // Both inner tasks go to the same queue, track list first; their loads can still complete
        // in either order.
        trackListTask.enqueueAtFront(taskQueue);
        nowPlayingTask.enqueueAtFront(taskQueue);
    }

    @Override
    public void enqueue(final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue taskQueue) {
        trackListTask.enqueue(taskQueue);
        nowPlayingTask.enqueue(taskQueue);
    }

    public interface TrackListTaskProvider {
        TaskQueue<List<Track>> createTrackListTask(ProgrammeId programmeId);
    }

    public interface NowPlayingTaskProivder {
        TaskQueue<Track> createNowPlayingTask(StationId stationId);
    }

}
