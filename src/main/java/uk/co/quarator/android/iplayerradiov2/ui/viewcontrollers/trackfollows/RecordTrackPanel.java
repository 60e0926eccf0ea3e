/*
 * Follows panel for one track's record. setTrack stores the record and segment ids and enables the
 * follows control only when the track has a record id. The control's callback shows the follows
 * view if the dependencies are ready, and it always posts a TitledMessage with the stored ids.
 * getState, restoreState and onViewDestroyed come from BaseViewController.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.trackfollows;

import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TitledMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

final class RecordTrackPanel extends BaseViewController implements TrackPanel {

    private String recordId;
    private Dependencies context;
    private String segmentPid = "";
    private MessageHandler messages;

    RecordTrackPanel(Dependencies context, MessageHandler messages) {
        super(context);
        this.context = context;
        this.messages = messages;
    }

    public void setTrack(Track track) {
        this.recordId = track.getRecordId();
        this.segmentPid = track.getTrackSegmentEventPid();
        // Without a view the ids are still stored, but the enabled state is not applied until a
        // later setTrack.
        if (hasView()) {
            ((FollowsActions) getView()).setFollowsEnabled(track.hasRecordId());
        }
    }

    public boolean isCurrentRecord(String recordIdToCompare) {
        // False when no record id is stored; a null argument throws only once a record id is set.
        return hasRecordId() && recordIdToCompare.equals(recordId);
    }

    public void onProgrammeChanged(String currentProgrammeId) {
        if (isCurrentRecord(currentProgrammeId) && hasView()) {
            ((FollowsActions) getView()).showFollows();
        }
    }

    public void bindView(FollowsActions view) {
        // Uses super so this does not recurse through onViewInflated, which calls bindView.
        super.onViewInflated(view);
        ((FollowsActions) getView()).setFollowsCallback(createActionListener());
    }

    public boolean hasRecordId() {
        return recordId != null;
    }

    private FollowsActions.FollowsCallback createActionListener() {
        return new FollowsActions.FollowsCallback() {

            @Override
            public void onCallback() {
                if (context.isReady()) {
                    ((FollowsActions) getView()).showFollows();
                }
                // Posted whether or not the follows view was shown, with the ids of the last
                // setTrack.
                messages.handle(new TitledMessage(recordId, segmentPid));
            }

        };
    }

    @Override
    public void onViewInflated(Object view) {
        bindView((FollowsActions) view);
    }

}
