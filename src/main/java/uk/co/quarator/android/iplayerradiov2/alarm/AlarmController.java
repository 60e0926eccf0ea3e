package uk.co.quarator.android.iplayerradiov2.alarm;

/**
 * Alarm status together with a listener for changes to it.
 */
public interface AlarmController extends AlarmStatus {

	/**
	 * Fired after any change to the alarm's state or settings.
	 */
	interface ChangeListener {

		void onChanged();

	}

}
