package uk.co.quarator.android.iplayerradiov2.downloads.events;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.downloads.model.MediaDownloadProgress;
import uk.co.quarator.download.Task;

/**
 * Task that also exposes a date and a MediaDownloadProgress.
 */
public interface DownloadHandle extends Task {

    Date getDate();

    MediaDownloadProgress getProgress();

}
