/*
 * Message carrying a WeekdayMask through the UI message handling; the value is set in the
 * constructor and only read after that.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings;

import uk.co.quarator.android.iplayerradiov2.alarm.WeekdayMask;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class AlarmMessage extends BaseMessage {
    
    private WeekdayMask alarmItem;

    public AlarmMessage(WeekdayMask alarmItem) {
        this.alarmItem = alarmItem;
    }
    
    public WeekdayMask getAlarmItem() {
        return alarmItem;
    }

}
