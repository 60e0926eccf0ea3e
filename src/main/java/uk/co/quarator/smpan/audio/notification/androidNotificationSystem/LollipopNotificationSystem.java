/*
 * Shows or cancels the playback notification on Lollipop and later. Unlike the legacy version, it
 * keeps the notification when the service leaves the foreground and then posts it again.
 */
package uk.co.quarator.smpan.audio.notification.androidNotificationSystem;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.support.v4.app.NotificationManagerCompat;

public class LollipopNotificationSystem implements NotificationSystem {

    @Override
    public void updateNotification(Service service, int notificationId, Notification notification, boolean makeForeground) {
        if (makeForeground) {
            service.startForeground(notificationId, notification);
        } else {
            // Passing false keeps the notification shown while the service leaves the foreground,
            // so the notify call below updates it in place.
            service.stopForeground(false);
            NotificationManagerCompat.from(service).notify(notificationId, notification);
        }
    }

    @Override
    public void cancelNotification(Service service, int notificationId, Notification notification) {
        NotificationManagerCompat.from(service).cancel(1);
        try {
            notification.deleteIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
