/*
 * Contract for showing a service's notification, in the foreground or not, and for cancelling it;
 * each platform range has its own implementation.
 */
package uk.co.quarator.smpan.audio.notification.androidNotificationSystem;

import android.app.Notification;
import android.app.Service;

public interface NotificationSystem {
    void updateNotification(Service service, int notificationId, Notification notification, boolean foreground);

    void cancelNotification(Service service, int notificationId, Notification notification);
}
