/*
 * Immutable message holding the snooze length, in whole minutes, chosen in the alarm settings
 * view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class SnoozeTimeMessage extends BaseMessage {

    private final int snoozeMinutes;

    public SnoozeTimeMessage(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
    }

    public int getSnoozeMinutes() {
        return snoozeMinutes;
    }

}
