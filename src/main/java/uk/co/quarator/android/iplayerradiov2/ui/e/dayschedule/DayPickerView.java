/*
 * Declares a day picker that takes an array of days plus a selected index and reports each chosen
 * position through one registered listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule;

import uk.co.quarator.android.iplayerradiov2.util.DayKey;

public interface DayPickerView
{
    public interface DaySelectedListener {
        void onDaySelected(int position);
    }

    void setInitial(int initialDay);
    void setDays(DayKey[] days,int selectedIndex);
    void setOnDaySelectedListener(DaySelectedListener daySelectedListener);
    void setSelected(int position);
}
