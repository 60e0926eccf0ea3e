/*
 * Mutable holder pairing a video with its media set and playlist URL strings.
 */
package uk.co.quarator.android.iplayerradiov2.model;

public final class VideoLaunchParams {
    public Video video;
    public String mediaSet;
    public String playlistUrl;
}
