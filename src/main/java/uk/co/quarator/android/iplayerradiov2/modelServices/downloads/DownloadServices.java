/*
 * Declares read-only queries over the download queue: listing every download, checking the state
 * of one programme by its id string, and getting the stored reader for a completed on-demand
 * download.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.downloads;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;

public interface DownloadServices {

	public abstract List<DownloadQueueItem> getAllDownloads();

	public abstract boolean hasCompleted(String programmeId);

	public abstract boolean isQueued(String programmeId);

	public abstract boolean isFailed(String programmeId);

	public abstract boolean isDownloading(String programmeId);

	public abstract DownloadItemReader getCompletedOnDemandDownloadFor(String programmeId);

}
