/*
 * Receives two notifications: a DownloadItemReader when a download changes, and EpisodeDetails
 * when its status changes.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;

public interface DownloadCallback {
    void onDownloadChanged(DownloadItemReader entity);
    void onStatusChanged(EpisodeDetails episodeDetails);
}
