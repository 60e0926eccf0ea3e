/*
 * Central alarm controller. It keeps alarm settings, computes the next trigger and registers it
 * through AlarmManagerWrapper, then handles the firing. onAlarmTriggered reschedules a repeating
 * alarm or disables a one-off one. It then starts the station, loading config first when no
 * playback service is attached, arms the playback monitor, launches the main and night-mode
 * screens and takes a wake lock. When the monitor reports auto-stop, playback stops and a backup
 * alarm service starts. Setters persist, reschedule and notify change listeners. attachPlayback
 * supplies the service shared with the monitor and the volume ramp.
 */
package uk.co.quarator.android.iplayerradiov2.alarm;

import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import uk.co.quarator.android.iplayerradiov2.alarm.backup.BackUpAlarmService;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.application.startup.ConfigStartupController;
import uk.co.quarator.android.iplayerradiov2.application.msi.MsiManager;
import uk.co.quarator.android.iplayerradiov2.lookup.ConfigLookup;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm.NightModeActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;
import uk.co.quarator.android.iplayerradiov2.util.HandlerScheduler;

public final class AlarmScheduler implements AlarmController {

	private static final String TAG = "d";
	private final AppSettings settings;
	private final AlarmManagerWrapper alarmWrapper;
	private final Context context;
	private final ConfigStartupController loader;
	/**
	 * Snooze trigger in epoch millis, or -1 when not snoozed. isSnoozed and getSnoozeTime read it,
	 * and firing or setEnabled resets it to -1.
	 */
	private long alarmTimeMillis = -1;
	private final StatsReporter analytics;
	private final Random random = new Random();
	private final Set<AlarmListener> alarmListeners = new HashSet<>();
	private final Set<ChangeListener> changeListeners = new HashSet<>();
	/**
	 * Starts as PlaybackService.NULL; onAlarmTriggered uses that sentinel to decide whether config
	 * must load before playback starts.
	 */
	private PlaybackService playbackService = PlaybackService.NULL;
	private final AlarmPlaybackMonitor playbackMonitor;
	private final VolumeRamp volumeRamp;
	private final Handler handler;
	/**
	 * Posted by acquireWakeLock, so the wake lock is released after the delay even when dismiss
	 * never comes.
	 */
	private final Runnable releaseWakeLockTask;


	private PowerManager.WakeLock wakeLock;
	/**
	 * Set by onAlarmTriggered (outside car mode), cleared by dismiss, and reported by isRinging.
	 */
	private boolean ringing = false;

	public AlarmScheduler(final Context context,
						  final AppSettings settings,
						  final ConfigServices configServices,
						  final TaskQueue taskQueue) {
		this.context = context;
		this.settings = settings;
		alarmWrapper = new AlarmManagerWrapper(context);
		analytics = StatsReporter.getInstance(context);

		final AlarmPlaybackMonitor.VolumeSupplier volumeSupplier = new AlarmPlaybackMonitor.VolumeSupplier() {
			@Override
			public float getVolume() {
				// The stored volume is divided by 10, so a stored 7 becomes 0.7 of the maximum
				// music stream volume in VolumeRamp.
				return settings.getAlarmVolume() / 10f;
			}
		};


		handler = new Handler();
		releaseWakeLockTask = new Runnable() {
			@Override
			public void run() {
				releaseWakeLock();
			}
		};

		// Both receive the NULL service held at construction; attachPlayback replaces it in each
		// later.
		volumeRamp = new VolumeRamp(this.playbackService);
		playbackMonitor = new AlarmPlaybackMonitor(new HandlerScheduler(), new AutoStopHandler(), this.playbackService, volumeRamp, volumeSupplier);
		loader = new ConfigStartupController(configServices, context, taskQueue);
	}

	@Override
	public AlarmSettings getState() {
		final int hour = settings.getAlarmHour();
		final int minute = settings.getAlarmMinute();
		// On SDK 21 and above this is true only if the system also holds a next alarm clock.
		final boolean enabled = alarmWrapper.isAlarmClockSet();
		final StationId id = new StationId(settings.getAlarmStation());
		final WeekdayMask days = settings.getAlarmRepeat();

		return new AlarmSettings(enabled, new TimeOfDay(hour, minute), id, days);
	}

	@Override
	public long getSnoozeDurationMillis() {
		return settings.getAlarmSnooze();
	}

	@Override
	public int getVolume() {
		return settings.getAlarmVolume();
	}

	public void addChangeListener(final ChangeListener listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(final ChangeListener listener) {
		changeListeners.remove(listener);
	}

	/**
	 * The pending main alarm (request code 0) is cancelled first, so a settings change replaces it
	 * instead of adding a second one. When the alarm is disabled, the method only cancels. The
	 * snooze broadcast uses request code 1 and is not touched here.
	 */
	public void scheduleNextAlarm() {
		final AlarmSettings alarmSettings = getState();
		final PendingIntent alarmIntent = alarmPendingIntent();
		final PendingIntent activityIntent = activityPendingIntent();

		alarmWrapper.cancel(alarmIntent);

		if (settings.isAlarmEnabled()) {
			final long triggerTime = computeNextTriggerMillis(alarmSettings);
			alarmWrapper.scheduleAlarmClock(triggerTime, activityIntent, alarmIntent);
		}
	}

	/**
	 * The stored snooze value is added straight to the current epoch millis. With snooze value S
	 * at time T, the trigger is T+S, which is registered under request code 1 and kept in
	 * alarmTimeMillis.
	 */
	public void snooze() {
		final PendingIntent pendingIntent = snoozePendingIntent();
		final PendingIntent activityIntent = activityPendingIntent();

		alarmWrapper.cancel(pendingIntent);
		final long snoozeMillis = settings.getAlarmSnooze();
		final long triggerTime = System.currentTimeMillis() + snoozeMillis;

		alarmWrapper.scheduleAlarmClock(triggerTime, activityIntent, pendingIntent);

		alarmTimeMillis = triggerTime;
		// The alarm is marked enabled so that getState reports it as set while it is snoozed.
		settings.setAlarmEnabled(true);

		for (final AlarmListener listener : alarmListeners) {
			listener.onSnoozed();
		}

		notifyChangeListeners();
	}

	/**
	 * Example with no repeat days, an alarm at 07:00 and a current time of 08:15: the result is
	 * tomorrow at 07:00:00 plus a jitter of 0 to 9999 ms.
	 */
	private long computeNextTriggerMillis(final AlarmSettings alarmSettings) {
		final Date currentTime = Calendar.getInstance().getTime();
		final Date trigger = AlarmTimeCalculator.nextTriggerTime(alarmSettings.getDays(),
				alarmSettings.getAlarmTime(), currentTime, TimeZone.getDefault());

		return trigger.getTime() + randomDelayMillis();
	}

	// Random offset of up to ten seconds added to each trigger time.
	private long randomDelayMillis() {
		return random.nextInt(10000);
	}

	private PendingIntent alarmPendingIntent() {
		return broadcastPendingIntent(0);
	}

	private PendingIntent snoozePendingIntent() {
		return broadcastPendingIntent(1);
	}

	private PendingIntent activityPendingIntent() {
		final Intent intent = new Intent(context, MainActivity.class);

		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Flags are 0, so the main alarm and the snooze differ only by request code (0 or 1). Both
	 * target the same receiver, so either one leads to onAlarmTriggered.
	 */
	private PendingIntent broadcastPendingIntent(int requestCode) {
		final Intent intent = new Intent(context, RadioAlarmTriggeredReceiver.class);
		return PendingIntent.getBroadcast(context, requestCode, intent, 0);
	}

	/**
	 * Cancels only the snooze broadcast (request code 1); the main alarm is cancelled in
	 * scheduleNextAlarm.
	 */
	private void cancelAlarm() {
		final PendingIntent pendingIntent = snoozePendingIntent();
		alarmWrapper.cancel(pendingIntent);
	}

	/**
	 * Listeners hear the stop before the monitor stops and the wake lock is released. The saved
	 * settings and any scheduled alarm are left unchanged.
	 */
	public void dismiss() {
		ringing = false;

		notifyAlarmStopped();
		playbackMonitor.stop();
		releaseWakeLock();
		notifyChangeListeners();
	}

	private void notifyAlarmStopped() {
		for (final AlarmListener listener : alarmListeners) {
			listener.onAlarmStopped();
		}
	}

	private void logAlarmStart(final StationId id) {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("event_master_brand", id.toString());
		analytics.trackAction(null, "start", "alarm", hashMap);
	}

	private void logSecondaryAlarm() {
		analytics.trackAction(null, "start", "secondary-alarm");
	}

	private boolean isCarMode() {
		final UiModeManager mode = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		return mode.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
	}

	/**
	 * Rescheduling comes first: a repeating alarm is set for its next allowed day, and a one-off
	 * alarm is disabled in settings. In car mode only the change listeners are notified. No
	 * playback, monitor, screens or wake lock follow, ringing stays false and any snooze time
	 * remains.
	 */
	public void onAlarmTriggered() {
		if (settings.getAlarmRepeat().hasDays()) {
			scheduleNextAlarm();
		} else {
			settings.setAlarmEnabled(false);
		}

		if (isCarMode()) {
			notifyChangeListeners();
			return;
		}

		final StationId stationId = new StationId(settings.getAlarmStation());
		logAlarmStart(stationId);

		// With no attached service, config loads first, and the station starts whether that load
		// succeeds or fails.
		if (playbackService == PlaybackService.NULL) {
			loader.start(new ConfigStartupController.StartupCallback() {
				@Override
				public void initialise() {
					startLiveStation(stationId);
				}

				@Override
				public void failed() {
					startLiveStation(stationId);
				}
			});
		} else {
			startLiveStation(stationId);
		}

		playbackMonitor.start();

		// Clearing the snooze time here makes a snoozed alarm report isSnoozed false once it
		// fires.
		alarmTimeMillis = -1;
		ringing = true;
		notifyAlarmStarted();

		// The main screen clears and starts a new task, and the night-mode screen is stacked on
		// top of it.
		Intent[] intents = createLaunchIntents();
		ContextCompat.startActivities(context, intents);

		acquireWakeLock();
		notifyChangeListeners();
	}

	private Intent[] createLaunchIntents() {
		Intent[] intents = new Intent[2];

		Intent mainActivity = new Intent(context, MainActivity.class);
		mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		intents[0] = mainActivity;

		intents[1] = new Intent(context, NightModeActivity.class);
		return intents;
	}

	@Override
	public boolean isSnoozed() {
		return alarmTimeMillis != -1;
	}

	@Override
	public TimeOfDay getSnoozeTime() {
		return new TimeOfDay(alarmTimeMillis);
	}

	private void notifyAlarmStarted() {
		for (final AlarmListener listener : alarmListeners) {
			listener.onAlarmStarted();
		}
	}

	/**
	 * Playback starts only when the config lookup returns a non-null MsiManager that is not
	 * mandatory. Otherwise nothing plays, the monitor's timeout finds playback not PLAYING, and
	 * the backup path runs.
	 */
	private void startLiveStation(final StationId id) {
		final MsiManager msi = ConfigLookup.resolveConfig(context);

		if (msi != null && !msi.isMandatory()) {
			playbackService.cancelAutoStop();
			playbackService.playLiveStationAlarm(id);
		}
	}

	/**
	 * Reached through AutoStopHandler when the monitor gives up. It stops playback and clears its
	 * notification, starts the backup alarm service and records a secondary-alarm event.
	 */
	private void stopAndBackUp() {
		playbackService.stopAndClearNotification();

		BackUpAlarmService.start(context);

		logSecondaryAlarm();
	}

	private class AutoStopHandler implements AlarmPlaybackMonitor.AutoStopCallback {

		@Override
		public void onAutoStop() {
			stopAndBackUp();
		}
	}

	public void addAlarmListener(final AlarmListener listener) {
		alarmListeners.add(listener);
	}

	public void removeAlarmListener(final AlarmListener listener) {
		alarmListeners.remove(listener);
	}

	@Override
	public boolean isRinging() {
		return ringing;
	}

	public void setAlarmTime(final TimeOfDay time) {
		settings.setAlarmTime(time);
		scheduleNextAlarm();
		notifyChangeListeners();
	}

	/**
	 * When the alarm is enabled with no stored station, the currently selected station is copied
	 * in if its id is non-null and non-empty. Any snooze is then cleared, and the main alarm is
	 * rescheduled, or only cancelled when disabled.
	 */
	public void setEnabled(final boolean checked) {
		settings.setAlarmEnabled(checked);

		if (checked && !settings.hasAlarmStation()) {
			final StationSelection selection = settings.getSelectedStation();

			if (selection.getStationId() != null && !selection.getStationId().stringValue().isEmpty()) {
				settings.setAlarmStation(selection.getStationId().stringValue());
			}
		}

		clearSnooze();
		scheduleNextAlarm();
		notifyChangeListeners();
	}

	private void clearSnooze() {
		alarmTimeMillis = -1;
		cancelAlarm();
	}

	public void setDays(final WeekdayMask days) {
		settings.setAlarmRepeat(days);
		scheduleNextAlarm();
		notifyChangeListeners();
	}

	public void setSnoozeMinutes(final int minutes) {
		settings.setAlarmSnooze(minutes);
		scheduleNextAlarm();
		notifyChangeListeners();
	}

	public void setStationId(final String stationId) {
		settings.setAlarmStation(stationId);
		scheduleNextAlarm();
		notifyChangeListeners();
	}

	/**
	 * Only persisted: nothing is rescheduled and no listener is notified. The VolumeSupplier reads
	 * the new value the next time the monitor applies volume.
	 */
	public void setVolumeLevel(final int volume) {
		settings.setAlarmVolume(volume);
	}

	private void notifyChangeListeners() {
		for (final ChangeListener listener : changeListeners) {
			listener.onChanged();
		}
	}

	/**
	 * The lock is created once and reused. Each call moves the timed release to 300,000 ms (five
	 * minutes) from now.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "iplayerradio:alarmwakelocktag");
		}

		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}

		handler.removeCallbacks(releaseWakeLockTask);
		handler.postDelayed(releaseWakeLockTask, 300_000);
	}

	/**
	 * Releases only when the lock is held, so calls from both dismiss and the timed task do not
	 * double-release; it also cancels any pending timed release.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

		handler.removeCallbacks(releaseWakeLockTask);
	}

	public interface AlarmListener {

		void onAlarmStarted();

		void onAlarmStopped();

		void onSnoozed();

	}

	/**
	 * Until this is called, the scheduler, monitor and ramp all hold PlaybackService.NULL. This
	 * call updates all three together so they act on the same service.
	 */
	public void attachPlayback(final PlaybackService playbackService) {
		this.playbackService = playbackService;
		playbackMonitor.setPlaybackService(playbackService);
		volumeRamp.setPlaybackService(playbackService);
	}
}
