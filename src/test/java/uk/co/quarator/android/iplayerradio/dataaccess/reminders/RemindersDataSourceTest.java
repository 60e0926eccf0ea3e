/*
 * Runs RemindersDataSource against the application context while Robolectric's alarm and
 * notification managers record what it schedules and posts. A reminder is stored, and its alarm is
 * read back from the shadow alarm manager. That alarm's saved intent is then handed straight to
 * ReminderBroadcastReceiver, as if the system had delivered it. The data source is opened before
 * any use.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.reminders;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import uk.co.quarator.android.iplayerradio.model.Reminder;
import uk.co.quarator.android.iplayerradio.reminders.ReminderBroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemindersDataSourceTest {

    @Test
    public void aReminderIsStoredAndScheduledTwoMinutesEarlyThenFiredAndRemoved() {
        Application context = RuntimeEnvironment.getApplication();
        RemindersDataSource reminders = new RemindersDataSource(context);
        reminders.open();
        // The start is an hour ahead, so the alarm two minutes earlier still lies in the future.
        long start = System.currentTimeMillis() + 3600000L;
        Reminder reminder = new Reminder(start, "b012345", "radio4", "Today", "Monday");

        assertTrue(reminders.setReminder(reminder));
        // A second reminder with identical fields counts as already set and is refused.
        assertFalse(reminders.setReminder(new Reminder(start, "b012345", "radio4", "Today", "Monday")));
        assertTrue(reminders.isReminderSet(reminder));
        assertEquals(1, reminders.getReminders().size());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 120000 ms is the two-minute lead, so the alarm fires at the start time minus two
        // minutes.
        assertEquals(start - 120000L, alarm.triggerAtTime);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Receiving the intent removes the reminder from the store and posts exactly one
        // notification.
        new ReminderBroadcastReceiver().onReceive(context, fired);

        assertFalse(reminders.isReminderSet(reminder));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void aReminderWakesTheDeviceSoItIsNotLateWhileAsleep() {
        Application context = RuntimeEnvironment.getApplication();
        RemindersDataSource reminders = new RemindersDataSource(context);
        reminders.open();
        reminders.setReminder(new Reminder(System.currentTimeMillis() + 3600000L, "b012345", "radio4", "Today", "Monday"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // RTC_WAKEUP makes the alarm wake the device rather than wait until the device is next
        // awake.
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.getNextScheduledAlarm().type);
    }
}
