/*
 * Callbacks for the lifecycle of a download queue item: added, started, progress, completed,
 * stopped, error and deleted. Errors and stops carry a DownloadEvent, and progress carries a
 * DownloadProgress. BackgroundDownloadService implements it to drive its notification and
 * shutdown.
 */
package uk.co.quarator.android.iplayerradiov2.downloads;

import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadProgress;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;

public interface DownloadListener {

	void onStarted(DownloadQueueItem qi);

	void onError(DownloadQueueItem qi, DownloadEvent event);

	void onProgress(DownloadQueueItem qi, DownloadProgress progress);

	void onCompleted(DownloadQueueItem qi);

	void onStopped(DownloadQueueItem qi, DownloadEvent de);

	void onAdded(DownloadQueueItem qi);

	void onDeleted(DownloadQueueItem qi);

}
