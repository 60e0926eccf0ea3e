package uk.co.quarator.android.iplayerradio.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.alarm.descriptor.AlarmDescriptor;
import uk.co.quarator.android.iplayerradio.alarmClock.NightModeService;
import uk.co.quarator.android.iplayerradio.dataaccess.reminders.RemindersDataSource;
import uk.co.quarator.android.iplayerradio.nightmode.NightModeActivity;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * The AlarmClockReceiver is responsible for capturing the following system events (BOOT_COMPLETED, TIME_SET,
 * TIMEZONE_CHANGED) and internal events (app START, CLOCK.ALARM, CLOCK.SNOOZE).
 */
public class AlarmClockReceiver extends BroadcastReceiver {
	private static final String TAG = "AlarmClockReceiver";

	public static final String ACTION_START_APP = "uk.co.quarator.android.iplayerradio.START";
	

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		Log.v(TAG, "onReceive: received intent: "+action);
		
		// get instance of alarm clock
		AlarmClock alarmClock = AlarmClock.getInstance(context.getApplicationContext());
		
		if (Intent.ACTION_BOOT_COMPLETED.equals(action) || ACTION_START_APP.equals(action)) {
			Log.v(TAG, "onReceive: boot completed / app started, scheduling alarm and reminders...");
			
			// schedule the next (only) alarm
			alarmClock.scheduleNextAlarm();
			
			// reschedule reminders
			RemindersDataSource reminderDataStore = new RemindersDataSource(context);
			// The data source is opened and closed around the reschedule so it is held only for
			// this one pass.
			reminderDataStore.open();
			reminderDataStore.rescheduleAllReminders();
			reminderDataStore.close();
			
		} else if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			// re-schedule the alarm as the time has changed
			Log.v(TAG, "onReceive: time or timezone changed, scheduling alarm...");
			alarmClock.scheduleNextAlarm();
			
		} else if ("uk.co.quarator.android.iplayerradio.alarm.AlarmClock.ALARM".equals(action)) {
			// what we do depends on whether the alarm is a 'weekly repeating' alarm or not.
			Alarm alarm = alarmClock.getAlarmByIntent(intent);
			Log.v(TAG, "onReceive: ALARM: "+alarm);
			
			// for non-weekly-repeating alarms, store the alarm's first go-off time
			if (!alarm.isEveryWeek()) {
				// The first go-off time is written only once; later firings of the same non-weekly
				// alarm keep the original value instead of overwriting it.
				if (!alarm.containsKey("time_first_gone_off")) {
					String timeFirstGoneOff = String.valueOf(System.currentTimeMillis());
					alarm.putValue("time_first_gone_off", timeFirstGoneOff);
					Log.v(TAG, "onReceive: non-weekly-repeating alarm, storing first gone off time: "
							+timeFirstGoneOff);
				}
				else {
					Log.v(TAG, "onReceive: non-weekly-repeating alarm, first went off at: "+
							alarm.getValue("time_first_gone_off"));
				}
			}
			
			// a non-repeated alarm is deactivated; a repeated alarm gets a random offset
			// and the next occurrence is scheduled
			if (alarm.isRepeated() == false) { 
				// Clearing the first-gone-off key before building the descriptor means the
				// deactivated alarm is stored without it, so a later re-activation starts with no
				// recorded first go-off time.
				Log.v(TAG, "onReceive: deactivating unrepeated alarm: "+alarm);
				
				// remove the internal 'time first gone off' key for a non-repeated alarm
				alarm.removeValue("time_first_gone_off");
				
				AlarmDescriptor alarmDescriptor = new AlarmDescriptor(alarm).setActive(false);
				alarmClock.updateAlarm(alarm.getId(), alarmDescriptor);
			} else {
				// re-schedule the next occurrence of the alarm after applying a randomised offset
				Log.v(TAG, "onReceive: rescheduling repeated alarm: "+alarm);
				
				// The offset is applied before scheduling so that the next occurrence is computed
				// with the adjusted time.
				alarm.applyRandomOffset(alarmClock.getMaxAlarmAdjustmentMilliseconds());
				alarmClock.scheduleNextAlarm();
			}
			
			Log.v(TAG, "onReceive: starting alarm: "+alarm);
			// Both branches fall through to here, so the alarm always sounds for the current
			// firing, whether or not it was deactivated or rescheduled.
			startAlarmAndActivity(context, alarm);			
		} else if ("uk.co.quarator.android.iplayerradio.alarm.AlarmClock.SNOOZE".equals(action)) {
			Alarm alarm = alarmClock.getAlarmByIntent(intent);
			Log.v(TAG, "onReceive: starting alarm for snooze: "+alarm);
			
			// Clearing the snoozing key before starting marks the alarm as no longer in a snooze
			// period once the snooze has elapsed.
			alarm.removeValue("snoozing");
			startAlarmAndActivity(context, alarm);
		} 
	}

	
	/**
	 * Starts an alarm by starting the night mode activity and the 'NightModeService'.
	 * 
	 * @param context
	 * @param alarm
	 */
	private void startAlarmAndActivity(Context context, Alarm alarm) {
		// start the given alarm
		Intent intent = new Intent(context, NightModeActivity.class);
		
		// set key values
		HashMap<String,String> keyValues = alarm.getKeyValueData();			
		// These keys may be absent from the key/value data, in which case null values are passed
		// on as extras.
		String alarmServiceId = keyValues.get("alarm_station_id");
		String alarmServiceTitle = keyValues.get("alarm_station_title");
		String alarmServiceOutletId = keyValues.get("alarm_station_outlet_id");
		
		// start the alarm activity
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// NEW_TASK is needed because a receiver context has no activity task; CLEAR_TOP reuses an
		// existing night mode activity instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("stationId", alarmServiceId);
		intent.putExtra("station_title", alarmServiceTitle);
		context.startActivity(intent);
		
		// start the alarm service
		intent = NightModeService.createStartAlarmIntent(context, 
                alarm, alarmServiceId, alarmServiceTitle, alarmServiceOutletId);
		context.startService(intent);
	}
}
