/*
 * Fills a track card with the track's title, artist, release details, contributors and image. It
 * wires a follows panel to the card's add-track button and a share controller to the card itself.
 * populate must bind the card first, because the private helpers read it back through getView. The
 * track image is fetched only for tracks with a record id and is applied only while the view is
 * still bound. The card's hide event asks the share controller to share the track.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.tracks;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.TrackServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.share.ShareController;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FilterTermMsg;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackCardView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.listeners.VisibilityListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.trackfollows.TrackPanelController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class TrackDetailController extends BaseViewController {

    private final MessageHandler messages;
    private TrackPanelController trackPanel;

    private final Track track;
    private final TrackServices trackServices;

    private final ComponentController imageSpec;

    private ShareController shareController;

    /**
     * The programme id is wrapped into a ProgrammeId for the share controller, which also gets the
     * track up front.
     */
    public TrackDetailController(
            Dependencies dependencies,
            ComponentController imageSpec,
            Track track,
            MessageHandler messageHandler, final String programmeId) {
        super(dependencies);
        this.imageSpec = imageSpec;
        this.track = track;
        this.messages = messageHandler;

        trackServices = dependencies.getModelServices().getTrackServices();
        trackPanel = new TrackPanelController(dependencies, messageHandler);
        shareController = new ShareController(dependencies, messageHandler);
        shareController.setProgrammeId(new ProgrammeId(programmeId));
        shareController.setTrack(this.track);
    }

    @Override
    public void onViewInflated(Object view) {
        populate((TrackCardView) view);
    }

    public void populate(final TrackCardView view) {
        // Must come first, because showRecordReleaseDetails, showContributors and showTrackImage
        // cast getView and would see no view otherwise.
        super.onViewInflated(view);

        view.setTrack(track.getTrackDisplayTitle());
        view.setArtist(track.getArtistDisplayTitle());

        showRecordReleaseDetails();
        // Binding before setTrack lets the panel enable or disable the button straight away, since
        // RecordTrackPanel only updates a bound view.
        trackPanel.bindView(view.getAddTrackButton());
        trackPanel.setTrack(track);
        // The image lookup is keyed by record id, so tracks without one keep the card's default
        // image.
        if (track.hasRecordId()) {
            loadTrackImage();
        }

        shareController.onViewInflated(view);

        view.setCardActionListener(new VisibilityListener() {

            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
                // Hiding the card is what triggers the share request; onShow does nothing.
                shareController.onShareTrackRequested();
            }
        });
        showContributors();
        // Posts a filter term built from the record id to the message handler.
        postMessage(new FilterTermMsg(track.getRecordId()));
    }

    private void showRecordReleaseDetails() {
        if (track.hasRecordReleaseDetails()) {
            ((TrackCardView) getView()).setRecordReleaseDetails(track.getRecordReleaseDetails());
        }
    }

    private void showContributors() {
        if (track.hasContributors()) {
            ((TrackCardView) getView()).setContributors(track.getContributorsStringGroupedByRole());
        }
    }

    private void loadTrackImage() {
        // Runs on the image spec's task queue; exceptions are swallowed, so a failed fetch simply
        // leaves no image.
        trackServices
                .createTrackImageTask(track.getRecordId(), imageSpec.getTaskQueue())
                .whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
                    @Override
                    public void whenFinished(final BitmapHolder result) {
                        showTrackImage(result);
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception e) {
                    }
                })
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        // Stops the result from being applied to a card that has been destroyed.
                        return hasView();
                    }
                })
                .start();
    }

    private void showTrackImage(final BitmapHolder result) {
        ((TrackCardView) getView()).setTrackImage(result);
    }

    public void setProgrammeId(final String programmeId) {
        // Forwards to the panel, which shows follows only when the id matches the stored record
        // id.
        trackPanel.onProgrammeChanged(programmeId);
    }

    private void postMessage(final BaseMessage msg) {
        messages.handle(msg);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        shareController.onViewDestroyed();
    }
}
