/*
 * Turns a tap on a promotion into a message on the message bus, chosen by the promotion's own type
 * rather than the programme's. Brands and series both open the episode list for the programme id,
 * episodes post a ProgrammeIdMsg and clips an OpenProgrammeMsg. Web links post a TextMessage2
 * carrying the promotion URL, and collections a CollectionSelectedMsg built from
 * getPromotionOfPid.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.OpenProgrammeMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.CollectionSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllEpisodesMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TextMessage2;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;

public class PromotionClickHandler implements TopLevelBinder.StatsActionListener<Promotion> {

    private MessageHandler messageBus;

    public PromotionClickHandler(MessageHandler messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public void onStatsClicked(Promotion promotion) {
        // The programme is fetched for every type, although the web-link and collection cases use
        // only fields of the promotion itself.
        Programme programme = promotion.getProgramme();
        // Promotion types without a case post nothing.
        switch (promotion.getType()) {
            case BRAND:
                post(new ViewAllEpisodesMsg(new TlecId(programme.getId().stringValue())));
                break;
            case SERIES:
                post(new ViewAllEpisodesMsg(new TlecId(programme.getId().stringValue())));
                break;
            case EPISODE:
                post(new ProgrammeIdMsg(programme.getId()));
                break;
            case CLIP:
                post(new OpenProgrammeMsg(programme.getId()));
                break;
            case WEB_LINK:
                post(new TextMessage2(promotion.getUrl()));
                break;
            case COLLECTION:
                // The collection id comes from the promotion, not from its programme.
                post(new CollectionSelectedMsg(new CollectionId(promotion.getPromotionOfPid())));
                break;
        }
    }

    private void post(BaseMessage message) {
        messageBus.handle(message);
    }
}
