/*
 * Stores one flag, whether alarms override silent mode, in a private preferences file; the setter
 * writes it synchronously with commit and the getter reads it back.
 */
package uk.co.quarator.android.iplayerradio.alarm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences for alarm-related activities and receivers.
 *
 */
public class AlarmSharedPreferences {
	private static final String SHARED_PREFERENCE_NAME = "alarmPrefs";
	private static final String ALARM_OVERRIDE_SILENT_MODE = "alarmOverrideSilentMode";
	
	private Context mContext;
	private SharedPreferences mPrefs;
	
	public AlarmSharedPreferences(Context context) {
		mContext = context;
		mPrefs = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public void setOverrideSilentMode(boolean override) {
		mPrefs.edit().putBoolean(ALARM_OVERRIDE_SILENT_MODE, override).commit();
	}
	
	public boolean isOverrideSilentModeEnabled() {
		// Until the setter has been called, the override counts as enabled.
		return mPrefs.getBoolean(ALARM_OVERRIDE_SILENT_MODE, true);
	}
}
