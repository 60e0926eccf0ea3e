/*
 * Callback contract through which a DownloadTask reports download and asset state changes,
 * updates, progress and speed averages. Every method receives the task and its DownloadData, and
 * the asset callbacks also receive the affected DownloadAssetData.
 */
package co.uk.miraria.downloader.task;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.task.speed.DownloadSpeedAverage;

public interface DownloadTaskListener {
    void onDownloadUpdated(DownloadTask downloadTask, DownloadData downloadData);

    void onDownloadStateChanged(DownloadTask downloadTask, DownloadData downloadData);

    void onDownloadAssetStateChanged(DownloadTask downloadTask, DownloadData downloadData, DownloadAssetData downloadAssetData);

    void onDownloadProgress(DownloadTask downloadTask, DownloadData downloadData);

    void onDownloadSpeedAverage(DownloadTask downloadTask, DownloadData downloadData, DownloadSpeedAverage downloadSpeedAverage);

    void onDownloadAssetUpdated(DownloadTask downloadTask, DownloadData downloadData, DownloadAssetData downloadAssetData);

}
