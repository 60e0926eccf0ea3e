/*
 * Contract for building the playback notification for each content kind: live, on-demand, podcast
 * and now-playing track. Every method takes images, display text, playback state and the time
 * shown on the notification. On-demand and podcast also take whether a next or previous item
 * exists. ICSNotificationConstructor and JellyBeanNotificationConstructor implement it.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote.notifications;

import android.app.Notification;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.media.PlaybackState;

public interface NotificationConstructor {
	Notification constructLiveNotification(BitmapHolder stationImage, BitmapHolder programmeBrandImage, String station, String programme, String artist, PlaybackState state, long nowPlayingUpdateTime);
	Notification constructOnDemandNotification(BitmapHolder stationImage, BitmapHolder programmeBrandImage, String episode, String programme, boolean hasNext, boolean hasPrev, PlaybackState state, long nowPlayingUpdateTime);
	Notification constructPodcastNotification(BitmapHolder stationImage, BitmapHolder programmeBrandImage, String episode, String programme, boolean hasNext, boolean hasPrev, PlaybackState state, long nowPlayingUpdateTime);
	Notification constructTrackNowPlayingNotification(BitmapHolder stationImage, BitmapHolder programmeImage, String station, String track, PlaybackState state, long nowPlayingUpdateTime);
}
