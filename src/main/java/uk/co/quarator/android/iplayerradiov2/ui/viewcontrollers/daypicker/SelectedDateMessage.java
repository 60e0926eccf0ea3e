/*
 * Bus message carrying the date that ScheduleController has just made its selected date.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.daypicker;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class SelectedDateMessage extends BaseMessage {
    
    private Date date;
    public SelectedDateMessage(Date date) {
        this.date = date;
    }
    
    public Date getDate() {
        return date;
    }
}
