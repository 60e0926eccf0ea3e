/*
 * Runs once per alarm broadcast. It enters the foreground first, as a service started through
 * startForegroundService must, then runs the scheduler's trigger handling on the main thread. It
 * then releases the wake lock taken by the wakeful receiver and stops itself. START_NOT_STICKY
 * keeps the system from restarting it if it is killed.
 */
package uk.co.quarator.android.iplayerradiov2.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.playback.remote.notifications.NotificationBuilderCompat;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

/**
 * Shows a foreground notification when the alarm fires, hands over to the alarm scheduler,
 * releases the wakeful intent and then stops itself.
 */
public final class RadioAlarmPlayerService extends Service {

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		super.onStartCommand(intent, flags, startId);

		showForegroundNotification();
		AlarmSchedulerProvider.getScheduler(this).onAlarmTriggered();
		// When the alarm rings, onAlarmTriggered has already taken the scheduler's own wake lock,
		// so the device stays awake across this release.
		RadioAlarmTriggeredReceiver.completeWakefulIntent(intent);

		stopSelf();

		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	private void showForegroundNotification() {
		final Intent notificationIntent = new Intent(this, MainActivity.class);
		// Request code 101 keeps this PendingIntent apart from the scheduler's activity intent
		// with code 0.
		final PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 101, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		final String channelName = getString(R.string.playback_notifications);
		final Notification notification = new NotificationBuilderCompat().createCompatBuilder(this, "playbackChannel", channelName)
				.setContentTitle(getString(R.string.iplayer_radio_backup_alarm_title))
				.setContentIntent(contentIntent)
				.setOngoing(true)
				.setSmallIcon(R.drawable.ic_stat_notify_iplayer_radio)
				.setTicker(getString(R.string.iplayer_radio_backup_alarm_title))
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setWhen(System.currentTimeMillis())
				.build();

		// Called before any other work so the foreground requirement of startForegroundService is
		// met in time.
		startForeground(1, notification);
	}

}
