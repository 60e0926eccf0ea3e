/*
 * Shows what a station is playing now by fetching the current track and handing it to a
 * TrackPanelController. The load needs both a station id and a bound view, and whichever of
 * setStationId and bindView arrives second starts it. refresh repeats the load on demand. A
 * finished result reaches the panel only if it carries track info and is marked as playing.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.trackfollows;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.TrackServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class NowPlayingController extends BaseViewController {

    private final TrackServices trackServices;
    /**
     * Task queue passed to each now-playing task, although it is read from getConfigProvider.
     */
    private final TaskQueue config;

    private TrackPanelController trackPanel;
    private StationId stationId;

    public NowPlayingController(Dependencies dependencies, MessageHandler messages) {
        super(dependencies);
        config = dependencies.getConfigProvider();
        trackServices = dependencies.getModelServices().getTrackServices();
        trackPanel = new TrackPanelController(dependencies, messages);

    }

    @Override
    public void onViewInflated(Object view) {
        // Routes through bindView so the panel is bound as well as this controller.
        bindView((FollowsActions) view);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        trackPanel.onViewDestroyed();
    }

    public void setStationId(StationId stationId) {
        this.stationId = stationId;
        if (hasView() && hasStationId()) {
            loadNowPlaying();
        }
    }

    public void bindView(FollowsActions followsActions) {
        // Calls super rather than this.onViewInflated, which would call bindView again and recurse
        // without end.
        super.onViewInflated(followsActions);
        trackPanel.bindView(followsActions);
        if (hasStationId()) {
            loadNowPlaying();
        }
    }

    public void refresh() {
        if (hasStationId() && hasView()) {
            loadNowPlaying();
        }
    }

    private void loadNowPlaying() {
        // Copies the field into a final local so the condition below can compare the requested
        // station with whatever stationId holds later. For example, if station A is requested and
        // then B is set, the check for A's task becomes false.
        final StationId station = stationId;
        final ServiceTask<Track> tagTask = trackServices.createNowPlayingTask(station, config);
        tagTask.whenFinished(new ServiceTask.WhenFinished<Track>() {
            @Override
            public void whenFinished(final Track result) {
                showNowPlaying(result);
            }
        });
        tagTask.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                // False once the view is gone or a different station has been set since this task
                // was created.
                return hasView() && station.equals(stationId);
            }
        });
        tagTask.start();
    }

    private boolean hasStationId() {
        return stationId != null;
    }

    private void showNowPlaying(final Track track) {
        // Tracks without info or not currently playing are dropped, so the panel keeps the last
        // track it was shown.
        if (track.hasTrackInfo() && track.isPlaying()) {
            trackPanel.setTrack(track);
        }
    }

    public void onProgrammeChanged(String currentSelection) {
        trackPanel.onProgrammeChanged(currentSelection);
    }

}
