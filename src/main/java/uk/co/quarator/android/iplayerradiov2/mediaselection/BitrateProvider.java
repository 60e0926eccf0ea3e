/*
 * Maps a download bitrate setting to the Bitrate it stands for.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;

public interface BitrateProvider {

    Bitrate bitrateFor(DownloadBitrate bitrate);

}
