/*
 * Empty marker exception sent when a player relayed with notifyErrorsAsExceptions true reports a
 * playback error.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

public class SwitchableMediaPlayer$UnknownAndroidMediaPlayerException extends Exception {
}
