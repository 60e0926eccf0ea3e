/*
 * Binds an item of the EnoughPodcast type into a cell: series and episode titles, then one state
 * branch chosen by asking DownloadServices about the queue item's id.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.downloads.enough.DownloadDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.DownloadServices;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;

public final class DownloadStatusBinder {
    public static void bindByDownloadState(ListScreenView cell, DownloadQueueItem queueItem, DownloadCellBinder.DownloadStrings strings, DownloadDetails item, DownloadServices downloadServices) {
        cell.setH1(item.getSeriesTitle());
        cell.setH2(item.getEpisodeTitle());

        String queueItemId = queueItem.getItemId();
        // States are checked in the order completed, failed, downloading, queued, so the first
        // true one wins; if none holds, only the titles are set and the overlay and metadata stay
        // as they were.
        if (downloadServices.hasCompleted(queueItemId)) {
            bindCompleted(cell, queueItem, strings, item);
        } else if (downloadServices.isFailed(queueItemId)) {
            DownloadCellBinder.bindFailed(cell, queueItem, strings);
        } else if (downloadServices.isDownloading(queueItemId)) {
            DownloadCellBinder.bindDownloading(cell, queueItem, strings, queueItem.getProgress());
        } else if (downloadServices.isQueued(queueItemId)){
            DownloadCellBinder.bindQueued(cell, queueItem, strings);
        }
    }

    /**
     * A completed item keeps its size metadata and loses the image overlay, so no progress or
     * status text remains over the image.
     */
    private static void bindCompleted(ListScreenView cell, DownloadQueueItem queueItem, DownloadCellBinder.DownloadStrings strings, EpisodeDetails item) {
        cell.setActionBarMetadata(strings.actionBarMetadata(queueItem.getSizeText()));
        cell.hideImageOverlay();
    }
}
