package co.uk.miraria.downloader.queue;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.task.speed.DownloadSpeedAverage;

/**
 * Receives queue changes. Every method is called for each event, so implementations with nothing
 * to do still need empty bodies.
 */
public interface DownloadQueueListener
{
    /**
     * Called when the associated metadata has changed.
     *
     * @param metadata
     */
    void onMetadataUpdated(Metadata metadata);

    /**
     * Called when a download has been added.
     *
     * @param download the new download
     */
    void onDownloadAdded(DownloadData download);

    /**
     * Called when a download has been updated.
     *
     * @param download the updated download
     */
    void onDownloadUpdated(DownloadData download);

    /**
     * Called when a download has been moved to a different queue.
     *
     * @param download the updated download
     */
    void onDownloadMoved(DownloadData download);

    /**
     * Called when a download has been removed.
     *
     * @param download the removed download
     */
    void onDownloadRemoved(DownloadData download);

    /**
     * Called when the overall state of the download has changed.
     *
     * @param download
     */
    void onDownloadStateChanged(DownloadData download);

    /**
     * Called when an asset inside the download has changed state.
     *
     * @param download
     * @param asset
     */
    void onDownloadAssetStateChanged(DownloadData download, DownloadAssetData asset);

    /**
     * Called when progress has updated on a download.
     *
     * @param download
     */
    void onDownloadProgress(DownloadData download);

    /**
     * Called when the average download speed of a download has updated.
     *
     * @param download
     */
    void onDownloadSpeedAverage(DownloadData download, DownloadSpeedAverage speedAverage);
}
