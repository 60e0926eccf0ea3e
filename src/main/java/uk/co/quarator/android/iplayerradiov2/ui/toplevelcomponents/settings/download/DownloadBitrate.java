/*
 * Three download quality levels, saved in settings and reported to analytics.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download;

public enum DownloadBitrate {
    LOW_DOWNLOAD,
    MEDIUM_DOWNLOAD,
    HIGH_DOWNLOAD
}
