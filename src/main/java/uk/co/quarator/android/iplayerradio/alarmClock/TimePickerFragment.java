/*
 * Shows the platform time picker dialog, starting at the hour and minute found in its arguments.
 * The chosen time goes to the listener given to setOnTimeSetListener, which must be set before the
 * dialog is created. The clock follows the device's 12/24-hour setting.
 */
package uk.co.quarator.android.iplayerradio.alarmClock;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import uk.co.quarator.android.iplayerradio.util.Log;

public class TimePickerFragment extends DialogFragment {
	
	private static final String TAG = TimePickerFragment.class.getName();
	public static final String BUNDLE_KEY_HOUR = "hour";
	public static final String BUNDLE_KEY_MINUTE = "min";
	
	private TimePickerDialog.OnTimeSetListener mOnTimeSetListener;

	public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
		mOnTimeSetListener = onTimeSetListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A missing listener is only logged; the dialog is still built and passes null as its
		// listener.
		if (mOnTimeSetListener == null) {
			Log.e(TAG, "No onTimeSetListener set.  Set when TimePickerFragment is attached to your Activity!");
		}
		
		// Arguments must have been set; a missing hour or minute key reads as 0.
		Bundle args = getArguments();
		int hour = args.getInt(BUNDLE_KEY_HOUR);
		int minute = args.getInt(BUNDLE_KEY_MINUTE);
		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), mOnTimeSetListener, hour, minute,
				DateFormat.is24HourFormat(getActivity()));
	}
}
