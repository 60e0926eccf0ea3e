/*
 * The kind of stream playing; LIVE shows stop where the other modes show pause.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote.notifications;

public enum BroadcastMode {
	LIVE,
	ON_DEMAND,
	PODCAST,
}
