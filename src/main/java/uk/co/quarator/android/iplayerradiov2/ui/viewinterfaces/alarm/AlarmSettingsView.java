/*
 * Alarm settings screen contract. The presenter pushes current values in: enabled flag, time,
 * station title, volume, alarm volume, snooze minutes and repeat days as a WeekdayMask. It
 * registers one listener per kind of edit, and a show-stations listener opens station choice.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm;

import uk.co.quarator.android.iplayerradiov2.alarm.WeekdayMask;

public interface AlarmSettingsView {
    void reset();
    void setAlarmSettingsChangedListener(AlarmSettingsChangedListener alarmSettingsChangedListener);
    void setAlarmEnabled(boolean enabled);
    void setSelectedStationTitle(String stationTitle);
    void setAlarmTime(int hour, int minute);
    /**
     * setVolume and setAlarmVolume are separate int setters; only setVolume has a matching change
     * listener type.
     */
    void setVolume(int level);
    void setVolumeChangedListener(VolumeChangedListener seekBarChangedListener);
    void setSnoozeTime(int snoozeTimeMinutes);
    void setShowAllStationsListener(ShowStationsListener showStationsListener);
    void setAlarmVolume(int alarmVolume);
    void setRadioAlarmRepeat(WeekdayMask repeat);
    void setRepeatDayCallback(RepeatDayCallback repeatDayCallback);
    void setSnoozeTimeChangedListener(SnoozeTimeChangedListener snoozeTimeChangedListener);

    /**
     * Repeat days are edited one int day at a time or all cleared at once, while
     * setRadioAlarmRepeat pushes the whole WeekdayMask in.
     */
    public interface RepeatDayCallback {
        void onRepeatDayToggled(int day);

        void onRepeatDaysCleared();
    }

    /**
     * Time edits arrive as separate hour and minute ints, the same shape that setAlarmTime takes.
     */
    public interface AlarmSettingsChangedListener {
        void onTimeChanged(int hour, int minute);
        void onEnabledChanged(boolean enabled);
    }

    public interface VolumeChangedListener {
        void onVolumeChanged(int newValue);
    }

    public interface ShowStationsListener {
        void onShowStations();
    }

    public interface SnoozeTimeChangedListener {
        void onSnoozeTimeChanged(int minutes);
    }
}
