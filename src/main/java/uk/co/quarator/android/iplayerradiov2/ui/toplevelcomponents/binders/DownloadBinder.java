/*
 * Fills a list cell for a queued download. The series and episode titles from EpisodeDetails go
 * into the first two headings. The download's state, checked in the order completed, failed,
 * downloading, queued, then picks which routine sets the rest of the cell.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.DownloadServices;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DownloadCellBinder.DownloadStrings;

public final class DownloadBinder {

	public static void bindDownload(ListScreenView view, DownloadQueueItem download, DownloadStrings downloadStrings, EpisodeDetails episodeDetails, DownloadServices downloadServices) {
		
		view.setH1(episodeDetails.getSeriesTitle());
		view.setH2(episodeDetails.getEpisodeTitle());
		
		String id = download.getItemId();
		
		// The checks are ordered and exclusive, so an id reported in several states is bound by
		// the first match, and an id in none of them gets only its titles.
		if (downloadServices.hasCompleted(id)) {
			bindCompleted(view, download, downloadStrings, episodeDetails);
		} else if (downloadServices.isFailed(id)) {
			DownloadCellBinder.bindFailed(view, download, downloadStrings);
		} else if (downloadServices.isDownloading(id)) {
			// Progress here comes from the queue item itself, not from DownloadServices.
			DownloadCellBinder.bindDownloading(view, download, downloadStrings, download.getProgress());
		} else if (downloadServices.isQueued(id)) {		
			DownloadCellBinder.bindQueued(view, download, downloadStrings);
		}
	}

	/**
	 * A completed download shows its size metadata in the action bar and has its image overlay
	 * hidden; episodeDetails is not read here.
	 */
	private static void bindCompleted(ListScreenView view, DownloadQueueItem download, DownloadStrings downloadStrings, EpisodeDetails episodeDetails) {	
		view.setActionBarMetadata(downloadStrings.actionBarMetadata(download.getSizeText()));
		view.hideImageOverlay();
	}
	
}
