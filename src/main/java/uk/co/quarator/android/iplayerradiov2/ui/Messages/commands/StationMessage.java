/*
 * A message carrying one StationId, stored by the constructor and returned as is by getStation;
 * null is not rejected.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages.commands;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class StationMessage extends BaseMessage
{

    private final StationId station;

    public StationMessage(StationId station) {
        this.station = station;
    }

    public StationId getStation() {
        return station;
    }

}
