/*
 * Fills a synopsis view with one programme's details in card form: subtitle as the first heading,
 * title as the second, expiry and release dates, and duration. For a clip it adds a link that
 * loads the programme the clip comes from. Opening and dismissing the read-more text posts row
 * messages for the programme on the bus.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeRowMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.actions.ProgrammeActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.actions.ProgrammeListeners;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;

public class ProgrammeCardPresenter implements ModelViewController.ModelListener<Programme> {

    private final MessageHandler messageBus;
    private ProgrammeActions programmeActions;
    private ScreenInfo displayContext;

    public ProgrammeCardPresenter(MessageHandler messageBus, ProgrammeActions programmeActions, ScreenInfo summaryContext) {
        this.messageBus = messageBus;
        this.programmeActions = programmeActions;
        this.displayContext = summaryContext;
    }

    @Override
    public void bind(SynopsisView view, final Programme programme) {
        view.setH1(programme.getDisplaySubtitle());
        view.setH2(programme.getDisplayTitle());
        view.setExpandableSynopsis(programme, displayContext);
        // A programme that never expires gets no read-more control and no expiry date. Otherwise
        // the expiry date is set only when one exists.
        if(programme.willNeverExpire()){
            view.hideReadMore();
        }else {
            if (programme.getExpiryDate() != null) {
                view.setExpiryDate(programme.getExpiryDate());
            }
        }

        if(programme.hasReleaseDate()) {
            view.setBroadcastDate(programme.getReleaseDate());
        }
        // Passes the clip's display title and release date, with a listener that asks
        // programmeActions to load the programme identified by getClipOfPid.
        if(programme.isClipFromEpisode()){
            view.setSynopsisDetails(programme.getDisplayTitle(), programme.getReleaseDate(), new ProgrammeListeners.ProgrammeListener() {
                @Override
                public void onProgrammeAction() {
                    programmeActions.loadProgramme(programme.getClipOfPid());
                }
            });
        }

        view.setDuration(programme.getPlayVersionDuration());
        view.setReadMoreListener(new SynopsisView.ReadMoreListener() {
            @Override
            public void onReadMoreClicked() {
               // Opening read-more posts the unselected form of the row message and dismissing it
               // posts the selected form. Both carry the captured programme's title, subtitle and
               // id.
               sendMessage(ProgrammeRowMsg.ofUnselected(programme.getDisplayTitle(), programme.getDisplaySubtitle(), programme.getId()));
            }

            @Override
            public void onReadMoreDismissed() {
               sendMessage(ProgrammeRowMsg.ofSelected(programme.getDisplayTitle(), programme.getDisplaySubtitle(), programme.getId()));
            }
        });
    }

    private void sendMessage(BaseMessage message) {
        messageBus.handle(message);
    }

    @Override
    public void unbind() {

    }

}
