/*
 * Binds a download-queue entry into a list cell by choosing a per-type binder from the item's
 * type, each reading the item through its own details wrapper. The static helpers for failed,
 * downloading and queued states are shared with those binders and each sets overlay text plus size
 * metadata; strings and icon ids come from DownloadStrings.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.downloads.enough.DownloadDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.downloads.status.DownloadedEpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.DownloadServices;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;

public class DownloadCellBinder implements ComponentBinder<DownloadQueueItem> {

	public interface DownloadStrings {
		String placeholderText();
		int downloadType();
		String subtitleText();
		String expiryText();
		String countText(int count);
		String pairText(int count, int total);

		int failedIconRes();
		int downloadIconRes();
		int downloadingIconRes();
		int completedIconRes();

		String actionBarMetadata(String data);
		String completedText();
		String failedOverlayText();
		String queuedText();
		String progressText(int percent);
	}
	
	private DownloadStrings strings;
	private DownloadServices downloadServices;

	public DownloadCellBinder(DownloadStrings iStringProvider, DownloadServices iDownloadServices) {
		strings = iStringProvider;
		downloadServices = iDownloadServices;
	}

	@Override
	public void bind(ListScreenView cell, DownloadQueueItem queueItem) {
		// Each supported type wraps the same queue item in a different reader; an unknown type
		// throws IllegalArgumentException before any header or count is set.
		switch (queueItem.getType()) {
			case DrmStream:
                DownloadItemReader reader = new DownloadItemReader(queueItem);
				ProgrammeDownloadBinder.bindDownload(cell, queueItem, strings, reader, downloadServices);
				break;
			case EnoughPodcast:
                DownloadDetails details = new DownloadDetails(queueItem);
                DownloadStatusBinder.bindByDownloadState(cell, queueItem, strings, details, downloadServices);
				break;
			case Podcast:
                DownloadedEpisodeDetails item = new DownloadedEpisodeDetails(queueItem);
                DownloadBinder.bindDownload(cell, queueItem, strings, item, downloadServices);
				break;
            default:
                throw new IllegalArgumentException();
		}
		// Runs after the type binder, so the download icon count set here follows any count a
		// state helper set, such as the failed icon.
		cell.showHeader();
        cell.showCount(strings.downloadIconRes());
	}

	static void bindFailed(ListScreenView cell, DownloadQueueItem queueItem, DownloadStrings strings) {
		cell.setImageOverlayCentreText(strings.failedOverlayText());
		cell.setActionBarMetadata(strings.actionBarMetadata(queueItem.getSizeText()));
        cell.showCount(strings.failedIconRes());
	}

	static void bindDownloading(ListScreenView cell, DownloadQueueItem queueItem, DownloadStrings strings, int percentage) {
		// Progress above 100 is clamped, so 130 shows as 100; values below zero pass through
		// unchanged.
		if (percentage > 100) {
			percentage = 100;
	    }
		cell.setImageOverlayCentreText(strings.progressText(percentage));
		cell.setActionBarMetadata(strings.actionBarMetadata(queueItem.getSizeText()));
	}

	/**
	 * Queued entries get the queued overlay text and size metadata but no icon count of their own.
	 */
	static void bindQueued(ListScreenView cell, DownloadQueueItem queueItem, DownloadStrings strings) {
		cell.setImageOverlayCentreText(strings.queuedText());
		cell.setActionBarMetadata(strings.actionBarMetadata(queueItem.getSizeText()));
	}
}
