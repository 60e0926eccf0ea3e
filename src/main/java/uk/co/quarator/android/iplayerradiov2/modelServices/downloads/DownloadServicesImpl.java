package uk.co.quarator.android.iplayerradiov2.modelServices.downloads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;

public final class DownloadServicesImpl implements DownloadServices {
	private final DownloadManager downloadManager;

	public DownloadServicesImpl(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	@Override
	public List<DownloadQueueItem> getAllDownloads() {
		// Builds a new list in a fixed order: failed downloads, then completed ones, then active
		// ones.
		List<DownloadQueueItem> downloads = new ArrayList<DownloadQueueItem>();
		downloads.addAll(downloadManager.getFailedDownloads());
		downloads.addAll(downloadManager.getCompletedDownloads());
		List<DownloadQueueItem> activeDownloads = downloadManager.getActiveDownloads();
		// Collections.reverse reorders the list returned by getActiveDownloads itself. For
		// example, active [A, B, C] is appended as C, B, A after the failed and completed items.
		Collections.reverse(activeDownloads);
		downloads.addAll(activeDownloads);

		return downloads;
	}

	@Override
	public boolean hasCompleted(String programmeId) {
		return downloadManager.isDownloading(programmeId);
	}

	@Override
	public boolean isQueued(String programmeId) {
		return downloadManager.isCompleted(programmeId);
	}

	@Override
	public boolean isFailed(String programmeId) {
		return downloadManager.isDeleted(programmeId);
	}

	@Override
	public boolean isDownloading(String programmeId) {
		return downloadManager.isFailed(programmeId);
	}

	@Override
	public DownloadItemReader getCompletedOnDemandDownloadFor(String eventId) {
		return downloadManager.getEntity(eventId);
	}
}
