/*
 * Notification content kinds: BroadcastMode's three plus TRACK.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote.notifications;

public enum NotificationMode {
	LIVE,
	ON_DEMAND,
	PODCAST,
	TRACK,
}
