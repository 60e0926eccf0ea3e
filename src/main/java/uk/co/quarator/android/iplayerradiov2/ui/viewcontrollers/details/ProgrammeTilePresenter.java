/*
 * Fills a synopsis view with one programme's details in tile form: title as the first heading,
 * subtitle as the second, expiry and release dates, and duration. Opening and dismissing read-more
 * posts row messages on the bus. It matches ProgrammeCardPresenter except that the headings are
 * swapped and there is no clip link.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeRowMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;

public class ProgrammeTilePresenter implements ModelViewController.ModelListener<Programme> {

    private ScreenInfo displayContext;
    private final MessageHandler messageBus;

    public ProgrammeTilePresenter(ScreenInfo summaryContext, MessageHandler messageBus) {
        displayContext = summaryContext;
        this.messageBus = messageBus;
    }

    @Override
    public void bind(SynopsisView view, final Programme programme) {
        view.setH1(programme.getDisplayTitle());
        view.setH2(programme.getDisplaySubtitle());
        view.setExpandableSynopsis(programme, displayContext);
        // Never-expiring programmes lose the read-more control. Others show an expiry date only
        // when it is non-null.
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

        view.setDuration(programme.getPlayVersionDuration());
        view.setReadMoreListener(new SynopsisView.ReadMoreListener() {
            @Override
            public void onReadMoreClicked() {
               // Clicking read-more sends the unselected form and dismissing it sends the selected
               // form, both built from the programme captured at bind time.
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
