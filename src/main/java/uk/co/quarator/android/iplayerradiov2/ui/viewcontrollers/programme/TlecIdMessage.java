/*
 * Message-bus message carrying one TlecId, set at construction and read back through getTlecId.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme;

import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class TlecIdMessage extends BaseMessage {

    private TlecId tlecId;

    public TlecIdMessage(TlecId tlecId) {
        this.tlecId = tlecId;
    }

    public TlecId getTlecId() {
        return tlecId;
    }

}
