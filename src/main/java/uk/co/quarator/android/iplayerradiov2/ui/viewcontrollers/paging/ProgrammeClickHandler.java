/*
 * Turns a tap on a programme into a navigation message on the message bus, chosen by programme
 * type: episodes post a ProgrammeIdMsg, clips an OpenProgrammeMsg, and series or brands a
 * ViewAllEpisodesMsg.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.OpenProgrammeMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllEpisodesMsg;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder.StatsActionListener;

public final class ProgrammeClickHandler implements StatsActionListener<Programme>
{

    private MessageHandler messageBus;

    public ProgrammeClickHandler(MessageHandler messageBus)
    {
        this.messageBus = messageBus;
    }

    @Override
    public void onStatsClicked(Programme programme)
    {
        // Types without a case post nothing.
        switch (programme.getType())
        {
            case EPISODE:
                post(new ProgrammeIdMsg(programme.getId()));
                break;
            case CLIP:
                post(new OpenProgrammeMsg(programme.getId()));
                break;
            case SERIES:
            case BRAND:
                // The programme id's string value is rewrapped as a TlecId for the episode list.
                post(new ViewAllEpisodesMsg(new TlecId(programme.getId().stringValue())));
                break;
        }
    }

    private void post(BaseMessage message)
    {
        messageBus.handle(message);
    }
}
