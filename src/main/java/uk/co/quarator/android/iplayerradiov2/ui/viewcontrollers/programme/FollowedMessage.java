/*
 * Message carrying the tlec id that FollowButtonController had current when its followed callback
 * fired.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme;

import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class FollowedMessage extends BaseMessage {

    private TlecId tlecId;

    public FollowedMessage(TlecId tlecId) {
        this.tlecId = tlecId;
    }

    public TlecId getTlecId() {
        return tlecId;
    }
}
