/*
 * Callback that receives a DownloadSpeedAverage each time its average is recomputed.
 */
package co.uk.miraria.downloader.task.speed;

public interface DownloadSpeedAverageListener {
    void onDownloadSpeedAverageResult(DownloadSpeedAverage downloadSpeedAverage);
}
