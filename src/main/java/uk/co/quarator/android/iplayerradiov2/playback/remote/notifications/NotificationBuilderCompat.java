/*
 * Creates a NotificationCompat.Builder. On Android 8.0 (O) and later, where notifications need a
 * channel, it first registers a low-importance channel. Earlier versions use the constructor
 * without a channel.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat.Builder;

public class NotificationBuilderCompat {
	
	public Builder createCompatBuilder(Context context, String channelName, CharSequence channelDescription) {
		Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// channelName becomes the channel id and channelDescription its user-visible name.
			// IMPORTANCE_LOW posts notifications without sound.
			NotificationChannel mediaNotificationChannel = new NotificationChannel(channelName, channelDescription, NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(mediaNotificationChannel);

			builder = new Builder(context, channelName);
		} else {
			builder = new Builder(context);
		}
		
		return builder;
	}
}
