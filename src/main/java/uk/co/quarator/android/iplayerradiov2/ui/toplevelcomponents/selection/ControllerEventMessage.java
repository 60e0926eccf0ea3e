/*
 * Message that carries the StationSelection passed at construction. Handlers that receive it get
 * that same reference through getController, since nothing reassigns the field.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.selection;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;

public final class ControllerEventMessage extends BaseMessage {

    private StationSelection controller;

    public ControllerEventMessage(StationSelection controller) {
        this.controller = controller;
    }

    public StationSelection getController() {
        return controller;
    }
}
