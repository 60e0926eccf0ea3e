/*
 * Immutable message holding the hour and minute picked for the alarm, passed on exactly as the
 * view reported them, without range checks.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class TimeSelectedMessage extends BaseMessage {

    private final int hours;
    private final int minutes;

    public TimeSelectedMessage(int hours, int minutes) {
        this.hours = hours;
        this.minutes = minutes;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }
}
