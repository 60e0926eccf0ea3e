package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download;

/**
 * Two stream quality levels, separate from the three download bitrates.
 */
public enum StreamQuality {
    LOW_STREAM,
    HIGH_STREAM
}
