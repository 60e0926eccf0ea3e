/*
 * An alarm summary a view can show: time, station or default sound.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.alarm;

public interface NextAlarmView {
	void setAlarmTime(int hourOfDay, int minute);

	void setStationName(String name);

	void showDefaultSound();
}
