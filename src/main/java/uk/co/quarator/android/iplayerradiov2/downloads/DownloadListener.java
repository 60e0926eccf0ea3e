package uk.co.quarator.android.iplayerradiov2.downloads;

import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadProgress;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;

public interface DownloadListener {

	void onStarted(DownloadQueueItem qi);

	void onFinished(DownloadQueueItem qi, DownloadEvent event);

	void onProgress(DownloadQueueItem qi, DownloadProgress progress);

	void onPaused(DownloadQueueItem qi);

	void onFailed(DownloadQueueItem qi, DownloadEvent de);

	void onRemoved(DownloadQueueItem qi);

	void onDeleted(DownloadQueueItem qi);

}
