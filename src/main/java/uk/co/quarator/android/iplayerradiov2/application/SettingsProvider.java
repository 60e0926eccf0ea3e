/*
 * Supplies the chosen download bitrate through its single getter.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;

public interface SettingsProvider {
    DownloadBitrate getSettings();
}
