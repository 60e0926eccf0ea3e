/*
 * Service that shows a playback notification passed in its start intent, choosing a Lollipop or
 * legacy NotificationSystem by API level. The notification runs in the foreground unless the
 * intent marks it cancelable. Both the system and the notification are kept in fields so that
 * onTaskRemoved can cancel the notification later.
 */
package uk.co.quarator.smpan.audio.notification.androidNotificationSystem;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class AudioNotificationService extends Service {
    private NotificationSystem notificationSystem;
    private Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves any earlier notification and system unchanged.
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationSystem = new LollipopNotificationSystem();
            } else {
                notificationSystem = new LegacyNotificationSystem();
            }

            // A missing extra counts as not cancelable, so the default is foreground.
            boolean foreground = !intent.getBooleanExtra("notification_cancelable", false);
            notification = intent.getParcelableExtra("notification_key");

            notificationSystem.updateNotification(this, 1, notification, foreground);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("AudioNotif", "onTaskRemovsed: ");
        // Null until a start command with an intent has run, so a task removal before that does
        // nothing.
        if (notificationSystem != null) {
            notificationSystem.cancelNotification(this, 1, notification);
        }
        super.onTaskRemoved(rootIntent);
    }

    public static class LocalBinder extends Binder {
        public AudioNotificationService service;

        public LocalBinder(AudioNotificationService service) {
            this.service = service;
        }
    }
}
