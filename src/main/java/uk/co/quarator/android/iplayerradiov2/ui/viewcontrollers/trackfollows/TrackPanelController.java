/*
 * Chooses a follows panel once, at construction, and forwards every call to it. It uses
 * RecordTrackPanel when the navigation target reports the feature enabled and EmptyTrackPanel
 * otherwise. Because the choice never changes, a change in the setting is seen only by controllers
 * created later.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.trackfollows;

import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class TrackPanelController extends BaseViewController {

    /**
     * Fixed for this controller's lifetime; all view, track and state calls go to it.
     */
    private final TrackPanel panel;

    public TrackPanelController(Dependencies dependencies, MessageHandler messages) {
        super(dependencies);
        // falls back to a no-op panel when the feature is not available
        if (dependencies.getNavigationTarget().isMyTracksEnabled()) {
            panel = new RecordTrackPanel(dependencies, messages);
        } else {
            panel = new EmptyTrackPanel(dependencies, messages);
        }
    }

    public void setTrack(Track track) {
        panel.setTrack(track);
    }

    public void onProgrammeChanged(String programmeId) {
        panel.onProgrammeChanged(programmeId);
    }

    public void bindView(FollowsActions view) {
        panel.bindView(view);
    }

    @Override
    public void restoreState(Object state) {
        panel.restoreState(state);
    }

    @Override
    public Object getState() {
        return panel.getState();
    }

    @Override
    public void onViewDestroyed() {
        panel.onViewDestroyed();
    }

    @Override
    public void onViewInflated(Object view) {
        // Sends the view to the panel; this controller records no view of its own.
        bindView((FollowsActions) view);
    }

}
