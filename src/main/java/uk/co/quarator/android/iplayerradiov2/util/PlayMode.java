package uk.co.quarator.android.iplayerradiov2.util;

/**
 * Two playback modes: a live stream or on-demand content.
 */
public enum PlayMode {
    LIVE,
    ONDEMAND;
}
