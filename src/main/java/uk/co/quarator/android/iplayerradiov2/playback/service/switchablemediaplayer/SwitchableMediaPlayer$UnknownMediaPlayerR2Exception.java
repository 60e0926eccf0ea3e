/*
 * Empty marker exception that replaces whatever exception the ExoPlayer wrapper raised.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

public class SwitchableMediaPlayer$UnknownMediaPlayerR2Exception extends Exception {
}
