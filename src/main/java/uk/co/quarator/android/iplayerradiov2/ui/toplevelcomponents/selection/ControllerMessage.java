/*
 * Message that carries a StationSelection fixed at construction. Handlers that receive it get that
 * reference back through getController.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.selection;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;

public final class ControllerMessage extends BaseMessage {

    private final StationSelection controller;

    public ControllerMessage(StationSelection controller) {
        this.controller = controller;
    }

    public StationSelection getController() {
        return controller;
    }
}
