/*
 * Feeds the download-aware storage values from the external storage volume and from the downloads
 * held by a DownloadQueueController, which is iterated for both download sums on every update; the
 * reserve is a fixed constructor value.
 */
package co.uk.miraria.downloader.storage.impl;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.queue.controller.DownloadQueueController;
import co.uk.miraria.downloader.storage.DownloadStorageSpaceValues;
import co.uk.miraria.downloader.storage.utils.ExternalStorageUtils;

public class ExternalDownloadsStorageSpaceValues extends DownloadStorageSpaceValues {

  private final long minimumFreeBytes;
  private final DownloadQueueController downloadQueueController;

  public ExternalDownloadsStorageSpaceValues(
    long minimumFreeBytes, DownloadQueueController downloadQueueController) {
    super();
    this.minimumFreeBytes = minimumFreeBytes;
    this.downloadQueueController = downloadQueueController;
  }

  @Override
  public long evaluateCurrentDownloadBytes() {
    // Sums bytes already received across all queued downloads; an empty queue yields 0.
    long currentDownloadBytes = 0;
    for (Download download : downloadQueueController) {
      currentDownloadBytes += download.getCurrentBytes();
    }
    return currentDownloadBytes;
  }

  @Override
  public long evaluateTotalDownloadBytes() {
    // Sums the expected full size of every queued download.
    long currentTotalBytes = 0;
    for (Download download : downloadQueueController) {
      currentTotalBytes += download.getTotalBytes();
    }
    return currentTotalBytes;
  }

  @Override
  public long evaluateFreeBytes() {
    return ExternalStorageUtils.getFreeSpaceInBytes();
  }
  
  @Override
  public long evaluateTotalBytes() {
    // Total is rebuilt as free plus used, each read from its own StatFs snapshot.
    return evaluateFreeBytes() + ExternalStorageUtils.getUsedSpaceInBytes();
  }

  @Override
  public long evaluateMinimumFreeBytes() {
    return this.minimumFreeBytes;
  }

}
