package uk.co.quarator.android.iplayerradiov2.downloads.events;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadProgress;
import uk.co.quarator.download.Task;

/**
 * Task that also exposes its expiry date and its DownloadProgress.
 */
public interface DownloadHandle extends Task {

    Date getExpiryDate();

    DownloadProgress getProgress();

}
