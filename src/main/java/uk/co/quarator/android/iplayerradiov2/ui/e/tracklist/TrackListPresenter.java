/*
 * Lists the calls a track list presenter answers: start, stop and refresh, selection by object, id
 * string or position, image request and load callbacks, add-track and retry presses, and getters
 * for the current track and its add-track button.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.tracklist;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsActions;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.listeners.VisibilityListener;

public interface TrackListPresenter {
    void start();
    void onItemSelected(Object idObject);
    void onTrackIdSelected(String idString);
    void onImageLoaded(BitmapHolder imageBitmap);
    void onImageRequested(BitmapHolder contextBitmap);
    void onContributorsSelected(String idString);
    void setCardActionListener(VisibilityListener visibilityListener);
    void onPositionSelected(int position);
    void onAddTrackPressed();
    void onRetryPressed();
    void stop();
    void refresh();

    Object getTrack();
    FollowsActions getAddTrackButton();
}
