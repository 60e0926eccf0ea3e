/*
 * Starts AudioNotificationService under Robolectric with an intent carrying a notification and a
 * cancelable flag. A non-cancelable notification keeps the service in the foreground. A cancelable
 * one leaves the foreground but stays posted. When the task is removed, that notification is
 * cancelled and its delete intent is sent.
 */
package uk.co.quarator.smpan.audio.notification.androidNotificationSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The playback notification keeps the service in the foreground unless it may be dismissed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioNotificationServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Notification notification() {
        Notification notification = new Notification.Builder(context, "playback").setContentTitle("Radio").build();
        // The delete intent broadcasts "dismissed", which the cancelable test looks for. Android
        // 12 and later require PendingIntent to state mutability.
        notification.deleteIntent = PendingIntent.getBroadcast(context, 0, new Intent("dismissed"), PendingIntent.FLAG_IMMUTABLE);
        return notification;
    }

    private ServiceController<AudioNotificationService> start(boolean cancelable) {
        Intent intent = new Intent(context, AudioNotificationService.class)
                .putExtra("notification_key", notification()).putExtra("notification_cancelable", cancelable);
        // Runs onCreate then onStartCommand with start id 1, and returns the controller so tests
        // can reach the service.
        return Robolectric.buildService(AudioNotificationService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void postsTheNotificationInTheForeground() {
        AudioNotificationService service = start(false).get();
        assertEquals("Radio", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void postsACancelableNotificationOutsideTheForegroundAndCancelsItWithTheTask() {
        AudioNotificationService service = start(true).get();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(service).isForegroundStopped());
        // Although out of the foreground, exactly one notification is still posted.
        assertEquals(1, shadowOf(manager).size());

        // Removing the task cancels the posted notification and fires its delete intent as the
        // first recorded broadcast.
        service.onTaskRemoved(new Intent());
        assertEquals(0, shadowOf(manager).size());
        assertEquals("dismissed", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
