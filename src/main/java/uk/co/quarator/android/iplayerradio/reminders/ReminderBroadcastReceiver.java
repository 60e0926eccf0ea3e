package uk.co.quarator.android.iplayerradio.reminders;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import uk.co.quarator.android.iplayerradio.NotificationIds;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.reminders.RemindersDataSource;
import uk.co.quarator.android.iplayerradio.model.Reminder;

/**
 * Receives a reminder's alarm (set by RemindersDataSource two minutes before the broadcast): the
 * reminder is taken off the list and notified; the notification opens the app with the
 * reminder's station (extra "stationId").
 */
public class ReminderBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setExtrasClassLoader(Reminder.class.getClassLoader());
		Reminder reminder = intent.getParcelableExtra("reminder");
		if (reminder == null) {
			return;
		}
		RemindersDataSource reminders = new RemindersDataSource(context);
		reminders.open();
		reminders.cancelReminder(reminder);
		reminders.close();

		Intent stationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (stationIntent == null) {
			stationIntent = new Intent();
		}
		stationIntent.putExtra("stationId", reminder.getStationId());
		stationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, reminder.hashCode(), stationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_notify_iplayer_radio)
				.setContentTitle(reminder.getTitle())
				.setContentText(reminder.getSubtitle())
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NotificationIds.REMINDERS_TAG, reminder.hashCode(), builder.build());
	}
}
