package uk.co.quarator.android.iplayerradio.reminders;

public class ReminderBroadcastReceiver extends android.content.BroadcastReceiver {
}
