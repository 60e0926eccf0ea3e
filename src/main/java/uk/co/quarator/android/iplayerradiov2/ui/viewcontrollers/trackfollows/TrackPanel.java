/*
 * Operations a follows panel must support, so TrackPanelController can drive either implementation
 * the same way. These cover the track, the programme change, view binding and teardown, and state
 * save and restore.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.trackfollows;

import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsActions;

interface TrackPanel {

    public void setTrack(Track track);

    public void onProgrammeChanged(String currentSelection);

    public void bindView(FollowsActions followsActions);

    public void onViewDestroyed();

    public Object getState();
    
    void restoreState(Object state);

}
