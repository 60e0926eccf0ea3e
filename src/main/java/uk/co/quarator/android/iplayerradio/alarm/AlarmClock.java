/*
 * Single process-wide holder of the alarms, which it loads from AlarmDataStore at construction,
 * keeping one system alarm set for the soonest active alarm. Adding, updating or removing an alarm
 * writes the store, changes the in-memory list, re-runs scheduleNextAlarm and notifies listeners.
 * scheduleNextAlarm cancels the pending ACTION_ALARM broadcast and sets a new one. Snoozes are
 * separate ACTION_SNOOZE broadcasts, one per alarm id, marked by a "snoozing" value in the alarm's
 * map. The largest random offset comes from a resource default until GetConfigTask delivers a
 * Config.
 */
package uk.co.quarator.android.iplayerradio.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import uk.co.quarator.android.iplayerradio.ModelProviderActivityHelper;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.alarm.data.AlarmData;
import uk.co.quarator.android.iplayerradio.alarm.data.store.AlarmDataStore;
import uk.co.quarator.android.iplayerradio.alarm.descriptor.AlarmDescriptor;
import uk.co.quarator.android.iplayerradio.alarm.iterator.AlarmIterator;
import uk.co.quarator.android.iplayerradio.alarm.util.ExactAlarmManagerCompat;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Config;
import uk.co.quarator.android.iplayerradio.util.Log;

public class AlarmClock implements Iterable<Alarm> {

	private static final String TAG = "AlarmClock";

	public static final String ACTION_SNOOZE = "uk.co.quarator.android.iplayerradio.alarm.AlarmClock.SNOOZE";

	public static final String ACTION_ALARM = "uk.co.quarator.android.iplayerradio.alarm.AlarmClock.ALARM";

	public static final String EXTRA_ID = "uk.co.quarator.android.iplayerradio.alarm.AlarmClock.Extra.ID";

	/**
	 * Created by the first getInstance call with the Context given then; contexts passed on later
	 * calls are not used.
	 */
	private static AlarmClock INSTANCE;
	
	/**
	 * Null until onConfigLoaded runs.
	 */
	private Config mConfig;

	public static AlarmClock getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new AlarmClock(context);
		}
		return INSTANCE;
	}

	/**
	 * getAlarmDataById holds this Vector's lock while it scans.
	 */
	private Vector<AlarmData> alarms;

	private Vector<AlarmClockListener> listeners;

	private AlarmDataStore alarmDataStore;

	private Context context;

	private ExactAlarmManagerCompat mAlarmManagerCompat;
	private BackgroundTaskQueue mBackgroundTaskQueue;
	private ModelProviderActivityHelper mModelProviderActivityHelper;

	protected AlarmClock(Context context) {
		this.context = context;
		mAlarmManagerCompat = new ExactAlarmManagerCompat(context);
		mBackgroundTaskQueue = new BackgroundTaskQueue();
		mModelProviderActivityHelper = new ModelProviderActivityHelper(context,
				mBackgroundTaskQueue);
		// Queued before the alarms load; until onConfigLoaded runs,
		// getMaxAlarmAdjustmentMilliseconds falls back to the resource value.
		mBackgroundTaskQueue.addTask(new GetConfigTask());

		alarms = new Vector<AlarmData>();
		listeners = new Vector<AlarmClockListener>();
		alarmDataStore = new AlarmDataStore(context);
		alarmDataStore.queryAlarms(alarms);
		sanitize(alarms);
	}

	public void onConfigLoaded(Config config) {
		mConfig = config;
		mModelProviderActivityHelper.stopTasks();
	}

	/**
	 * Deprecated alarms stay in the list but are switched off and saved.
	 */
	private void sanitize(List<AlarmData> alarms) {
		for (AlarmData alarmData : alarms) {
			if (alarmData.isDeprecated()) {
				Log.v(TAG, "sanitize: alarm is deprecated, deactivating it: " + alarmData);
				alarmData.setActive(false);
				alarmDataStore.updateAlarm(alarmData);
			}
		}
	}

	/**
	 * A listener already registered is not added twice.
	 */
	public void addListener(AlarmClockListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(AlarmClockListener listener) {
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * The offset is applied before insertAlarm, so the stored record includes it. The id is read
	 * after the insert, so it reflects whatever the store assigned.
	 */
	public long addAlarm(AlarmDescriptor alarmDescriptor) {
		AlarmData alarmData = new AlarmData(alarmDescriptor);
		alarmData.applyRandomOffset(getMaxAlarmAdjustmentMilliseconds());
		alarmDataStore.insertAlarm(alarmData);
		alarms.add(alarmData);

		scheduleNextAlarm();
		notifyAlarmsChanged();
		return alarmData.getId();
	}
	
	long getMaxAlarmAdjustmentMilliseconds() {
		int defaultAlarmAdjustMillis = context.getResources().getInteger(R.integer.defaultAlarmAdjustMillis);
		return mConfig == null ? defaultAlarmAdjustMillis : mConfig.getAlarmAdjustInMilliseconds();
	}


	/**
	 * Replaces every field, including the whole key/value map, so earlier values such as
	 * time_first_gone_off or snoozing are kept only if the descriptor's map carries them. A fresh
	 * random offset is then written into the new map before saving. Unknown ids are only logged.
	 */
	public void updateAlarm(long id, AlarmDescriptor alarmDescriptor) {
		AlarmData alarmData = getAlarmDataById(id);
		if (alarmData != null) {
			alarmData.setHour(alarmDescriptor.getHour());
			alarmData.setMinute(alarmDescriptor.getMinute());
			alarmData.setDays(alarmDescriptor.getDays());
			alarmData.setActive(alarmDescriptor.isActive());
			alarmData.setActivity(alarmDescriptor.getActivity());
			alarmData.setSnooze(alarmDescriptor.getSnooze());
			alarmData.setTimeSet(System.currentTimeMillis());
			alarmData.setKeyValueData(alarmDescriptor.getKeyValueData());
			// A deactivated alarm also loses any pending snooze.
			if (!alarmDescriptor.isActive()) {
				cancelSnooze(id);
			}
			alarmData.applyRandomOffset(getMaxAlarmAdjustmentMilliseconds());
			alarmDataStore.updateAlarm(alarmData);

			scheduleNextAlarm();
			notifyAlarmsChanged();
		} else {
			Log.e(TAG, "updateAlarm : alarm with id " + id
					+ " could not be found");
		}
	}

	@Override
	public Iterator<Alarm> iterator() {
		return new AlarmIterator<AlarmData>(alarms);
	}

	public Alarm getAlarmByIntent(Intent alarmIntent) {
		// A missing extra gives -1, which the lookup matches only if an alarm has that id;
		// otherwise the result is null.
		long id = alarmIntent.getLongExtra(EXTRA_ID, -1);
		Alarm alarm = getAlarmDataById(id);
		return alarm;
	}

	protected AlarmData getAlarmDataById(long id) {
		synchronized (alarms) {
			for (AlarmData alarm : alarms) {
				if (id == alarm.getId()) {
					return alarm;
				}
			}
		}
		return null;
	}

	public Alarm getAlarmById(long id) {
		return getAlarmDataById(id);
	}

	public void removeAlarm(long id) {
		AlarmData alarmData = getAlarmDataById(id);
		if (alarmData != null) {
			cancelSnooze(id);
			alarms.remove(alarmData);
			alarmDataStore.deleteAlarm(alarmData);
			scheduleNextAlarm();
			notifyAlarmsChanged();
		} else {
			Log.e(TAG, "removeAlarm: alarm with id " + id + " could not be found");
		}
	}

	public void clearAlarms() {
		// The system alarm is cancelled once after the loop rather than being rescheduled, since
		// no alarms remain.
		for (AlarmData alarm : alarms) {
			cancelSnooze(alarm.getId());
			alarmDataStore.deleteAlarm(alarm);
		}
		alarms.clear();
		cancelAlarm();
		notifyAlarmsChanged();
	}

	public void snooze(long id) {
		Alarm alarm = getAlarmDataById(id);
		if (alarm != null) {
			scheduleSnooze(alarm, System.currentTimeMillis());
		} else {
			Log.e(TAG, "snooze : no alarm with id " + id);
		}
	}

	public void snooze(Alarm alarm) {
		scheduleSnooze(alarm, System.currentTimeMillis());
	}

	public void snooze(Intent alarmIntent) {
		Alarm alarm = getAlarmByIntent(alarmIntent);
		scheduleSnooze(alarm, System.currentTimeMillis());
	}

	public Alarm getNextActiveAlarm() {
		// Adding 1 ms means an alarm whose computed time equals the current millisecond counts as
		// passed and moves on to its next occurrence.
		long now = System.currentTimeMillis() + 1;
		Alarm activeAlarm = getNextActiveAlarm(now);
		return activeAlarm;
	}

	protected void scheduleNextAlarm() {

		cancelAlarm();

		long now = System.currentTimeMillis() + 1;

		Alarm alarm = getNextActiveAlarm(now);
		if (alarm != null) {
			scheduleAlarm(alarm, now);
		} else {
			Log.d(TAG, "No more active alarms");
		}
	}

	/**
	 * Inactive alarms are skipped. On a tie the earlier alarm in iteration order wins, because the
	 * comparison is strict. With no active alarm the result is null.
	 */
	protected Alarm getNextActiveAlarm(long time) {
		Alarm nextAlarm = null;
		long nextAlarmTime = Long.MAX_VALUE;
		for (Alarm alarm : this) {
			if (alarm.isActive()) {
				long alarmTime = alarm.getNextTime(time);
				if (alarmTime < nextAlarmTime) {
					nextAlarmTime = alarmTime;
					nextAlarm = alarm;
				}
			}
		}
		return nextAlarm;
	}

	private String getTimeAsString(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
		return sdf.format(date);
	}

	protected void scheduleAlarm(Alarm alarm, long now) {
		long alarmTime = alarm.getNextTime(now);

		Log.v(TAG, "scheduleNextAlarm: scheduling for alarm: " + alarm);
		Log.v(TAG, "scheduleNextAlarm: alarm time: " + alarmTime + "[" + getTimeAsString(alarmTime) + "]");
		Log.v(TAG, "scheduleNextAlarm: time until alarm: " + ((alarmTime - now) / 1000 / 60.0) + " minutes");

		// Every ACTION_ALARM intent uses request code 0 with FLAG_UPDATE_CURRENT, so only one
		// alarm PendingIntent exists and its id extra is replaced.
		PendingIntent alarmPendingIntent = getPendingIntent(context, ACTION_ALARM, alarm.getId());
		mAlarmManagerCompat.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
	}

	private void cancelAlarm() {
		// Built without an id extra; PendingIntent matching ignores extras, so this still finds
		// the intent set in scheduleAlarm.
		PendingIntent cancelPendingIntent = getPendingIntent(context, ACTION_ALARM);
		mAlarmManagerCompat.cancel(cancelPendingIntent);
	}

	private PendingIntent getPendingIntent(Context context,
			String action) {
		return getPendingIntent(context, action, -1);
	}

	private PendingIntent getPendingIntent(Context context,
			String action, long id) {
		Intent intent = new Intent(context, AlarmClockReceiver.class);
		intent.setAction(action);
		// The data URI ACTION_SNOOZE#id makes each alarm's snooze intent distinct, so snoozes for
		// different alarms coexist and can be cancelled one at a time.
		if (action.equals(ACTION_SNOOZE)) {
			Uri snoozeDataUri = Uri.parse(ACTION_SNOOZE + "#" + id);
			intent.setData(snoozeDataUri);
		}
		if (id != -1) {
			intent.putExtra(EXTRA_ID, id);
		}
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	protected void scheduleSnooze(Alarm alarm, long now) {
		// Example: with the default snooze of 600000 ms, the snooze broadcast is due ten minutes
		// after now.
		long snoozeTime = now + alarm.getSnooze();

		Log.v(TAG, "scheduleNextAlarm: scheduling snooze alarm for time: "
				+ snoozeTime);
		Log.v(TAG, "scheduleNextAlarm: time until snooze alarm : "
				+ (snoozeTime - now));

		// The flag is set only in memory here; this method does not write it to the store.
		alarm.putValue("snoozing", Boolean.toString(true));

		PendingIntent snoozePendingIntent = getPendingIntent(context, ACTION_SNOOZE, alarm.getId());
		mAlarmManagerCompat.set(AlarmManager.RTC_WAKEUP, snoozeTime, snoozePendingIntent);
	}

	public void cancelSnooze(long id) {
		Alarm alarm = getAlarmById(id);
		Log.v(TAG, "cancelSnooze: " + alarm);
		// Clears the flag read by isSnoozing before cancelling the snooze intent for this id.
		alarm.removeValue("snoozing");

		PendingIntent cancelSnoozePendingIntent = getPendingIntent(context, ACTION_SNOOZE, id);
		mAlarmManagerCompat.cancel(cancelSnoozePendingIntent);
	}

	private void notifyAlarmsChanged() {
		synchronized (listeners) {
			for (AlarmClockListener l : listeners) {
				l.onAlarmsChanged(this);
			}
		}
	}

	/**
	 * An inactive alarm is never reported as snoozing, even if its flag is still set.
	 */
	public boolean isSnoozing(long alarmId) {
		Alarm alarm = getAlarmById(alarmId);
		return alarm != null && alarm.isActive()
				&& alarm.getValue("snoozing") != null;
	}
	
	/**
	 * Fetches the Config when the task runs; isValid is checked again in onModelResourceLoaded
	 * before passing the result to onConfigLoaded.
	 */
	private class GetConfigTask extends ModelProviderTask {

		private Config config;

		@Override
		protected void getModelProviderResource() throws ModelProviderException {
			if (isValid()) {
				config = getModelProvider().getFeedContext().getConfig(
						getStorageHint());
			}
		}
		
		@Override
		protected void onModelResourceLoaded() {
			if (isValid()) {
				onConfigLoaded(config);
			}
		}
	}
}
