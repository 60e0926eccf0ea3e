/*
 * Declares what a single track card accepts: text for the track, artist, contributors and release
 * details, an image, and a visibility listener, plus access to its add-track follow button, while
 * as an EventTarget it can also receive events.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.tracklist;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsActions;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.listeners.EventTarget;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.listeners.VisibilityListener;

public interface TrackCardView extends EventTarget {
    void setTrack(String title);
    void setArtist(String title);
    void setContributors(String title);
    void setRecordReleaseDetails(String title);
    FollowsActions getAddTrackButton();
    void setTrackImage(BitmapHolder bitmapHolder);
    void setCardActionListener(VisibilityListener visibilityListener);
}
