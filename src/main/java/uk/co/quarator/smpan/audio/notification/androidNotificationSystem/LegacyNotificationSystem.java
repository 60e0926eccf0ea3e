/*
 * Shows or cancels the playback notification on platforms before Lollipop; the service picks this
 * class by API level.
 */
package uk.co.quarator.smpan.audio.notification.androidNotificationSystem;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.support.v4.app.NotificationManagerCompat;

public class LegacyNotificationSystem implements NotificationSystem {
    @Override
    public void updateNotification(Service service, int notificationId, Notification notification, boolean makeForeground) {
        if (makeForeground) {
            // Clears any notification posted earlier with id 1, the id the service passes, before
            // promoting the service to the foreground.
            NotificationManagerCompat.from(service).cancel(1);
            service.startForeground(notificationId, notification);
        } else {
            // Passing true removes the foreground notification, so it is posted again just below
            // as a regular notification.
            service.stopForeground(true);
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
