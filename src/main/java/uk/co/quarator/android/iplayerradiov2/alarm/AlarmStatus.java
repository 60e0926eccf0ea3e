package uk.co.quarator.android.iplayerradiov2.alarm;

/**
 * Read-only view of the state of the alarm.
 */
public interface AlarmStatus {

	/**
	 * Read-only view consumed by the UI.
	 */
	AlarmSettings getState();
	long getSnoozeDurationMillis();
	int getVolume();
	boolean isSnoozed();
	TimeOfDay getSnoozeTime();
	boolean isRinging();

}
