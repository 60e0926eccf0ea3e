/*
 * ALWAYS_LOW forces the low media set; AUTO lets bandwidth decide.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mediaplayback;

public enum MediaPlaybackServices$BitRateMode {
    ALWAYS_LOW,
    AUTO;
}
