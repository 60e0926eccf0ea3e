/*
 * No-op TrackPanel that TrackPanelController picks when the follows feature is off. Every call is
 * ignored and getState returns null, so callers can drive the panel exactly as they would a
 * RecordTrackPanel without null checks.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.trackfollows;

import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

final class EmptyTrackPanel implements TrackPanel {

    /**
     * Takes the same arguments as RecordTrackPanel so the two can be created interchangeably, but
     * keeps neither.
     */
    EmptyTrackPanel(Dependencies context, MessageHandler messages) {
    }

    @Override
    public void onProgrammeChanged(String currentProgrammeId) {

    }

    @Override
    public void setTrack(Track track) {

    }

    @Override
    public void restoreState(Object state) {

    }

    @Override
    public void bindView(FollowsActions followsActions) {

    }

    @Override
    public void onViewDestroyed() {

    }

    @Override
    public Object getState() {
        // There is no state to save, and restoreState ignores whatever it is given.
        return null;
    }

}
