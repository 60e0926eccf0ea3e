/*
 * Contract for the expanded Pac panel. It shows station and track images, play-queue text and
 * context, skip buttons and a scrub position, and sends user input out through registered
 * listeners. It inherits ProgrammeDetailView and is itself a PacTransportListener, so transport
 * calls can be made on it directly. Two nested listeners report expand or collapse and programme
 * selection.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeDetailView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsActions;
import uk.co.quarator.android.iplayerradiov2.ui.views.pac.PositionListener;

public interface PacExpandedActions extends ProgrammeDetailView, PacTransportListener {
    void setPacExpandedListener(PacExpandedListener listener);

    void setStationImage(BitmapHolder iconImage);

    void setTrackImage(BitmapHolder iconImage);

    void setPlayQueueText(String primary, String secondary);

    /**
     * Returns a FollowsActions, so the add-track button is driven through the same contract as a
     * follows control.
     */
    FollowsActions getAddTrackButton();

    /**
     * Gives access to the bottom bar through its own PacExpandedView contract.
     */
    PacExpandedView getPacExpandedBottomBarView();

    void showSkipForward();

    void hideSkipForward();

    void showSkipBack();

    void hideSkipButtons();

    void showProgrammeInfo();

    void showPlayQueueContext();

    void clearStationImage();

    void setDefaultStationImage();

    void clear();

    void setOnProgrammeSelectedListener(PacProgrammeListener listener);

    void setSeekListener(PacSeekListener pacSeekListener);

    void setScrubListener(PositionListener scrubListener);

    void setDuration(long duration);

    void setActive(boolean enabled);

    void setSkipButtonListener(PacSkipListener pacSkipListener);

    /**
     * Takes a PacActions that receives the previous and next queue-item presses.
     */
    void setChangeQueueItemButtonListener(PacActions pacActions);

    void setPlayQueueContextLabelClickListener(TapListener tapListener);

    void setPlayQueueContextLabel(String contextString);

    interface PacExpandedListener {
        void onPacExpanded();

        void onPacCollapsed();
    }

    interface PacProgrammeListener {
        void onProgrammeSelected();
    }
}
