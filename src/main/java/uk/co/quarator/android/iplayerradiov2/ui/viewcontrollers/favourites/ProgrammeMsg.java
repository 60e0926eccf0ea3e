/*
 * Message carrying a Programme; its type and id getters read straight from that programme.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.favourites;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class ProgrammeMsg extends BaseMessage {

    private Programme programme;

    public ProgrammeMsg(Programme programme) {
        this.programme = programme;
    }

    public Programme getProgramme() {
        return programme;
    }

    /**
     * Both derived getters dereference the programme, so they throw for a message built with null,
     * while getProgramme just returns null.
     */
    public Programme.Type getProgrammeType() {
        return programme.getType();
    }

    public ProgrammeId getProgrammeId() {
        return programme.getId();
    }

}
