/*
 * Callback that AlarmClock invokes after its alarms change.
 */
package uk.co.quarator.android.iplayerradio.alarm;

public interface AlarmClockListener {
	public void onAlarmsChanged(AlarmClock alarm);
}
