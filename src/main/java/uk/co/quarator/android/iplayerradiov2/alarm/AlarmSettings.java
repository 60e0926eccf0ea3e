/*
 * Snapshot of the alarm's enabled flag, time of day, station and repeat days.
 * AlarmScheduler.getState builds it and computeNextTriggerMillis reads it; the enabled flag also
 * reflects system state.
 */
package uk.co.quarator.android.iplayerradiov2.alarm;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public final class AlarmSettings {

	private final boolean enabled;
	private final TimeOfDay alarmTime;
	private final StationId station;
	private final WeekdayMask days;

	public AlarmSettings(final boolean enabled,
						 final TimeOfDay alarmTime,
						 final StationId station,
						 final WeekdayMask days) {
		this.enabled = enabled;
		this.alarmTime = alarmTime;
		this.station = station;
		this.days = days;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public WeekdayMask getDays() {
		return days;
	}

	public StationId getStation() {
		return station;
	}

	public TimeOfDay getAlarmTime() {
		return alarmTime;
	}

}
