/*
 * Supplies plain storage values for the external storage volume, using a free-plus-used total and
 * a reserve fixed at construction.
 */
package co.uk.miraria.downloader.storage.impl;

import co.uk.miraria.downloader.storage.StorageSpaceValues;
import co.uk.miraria.downloader.storage.utils.ExternalStorageUtils;

public class ExternalStorageSpaceValues extends StorageSpaceValues {

  private final long minimumFreeBytes;

  public ExternalStorageSpaceValues(long minimumFreeBytes) {
    this.minimumFreeBytes = minimumFreeBytes;
  }

  @Override
  public long evaluateFreeBytes() {
    return ExternalStorageUtils.getFreeSpaceInBytes();
  }
  
  @Override
  public long evaluateTotalBytes() {
    // Free space is read again here, apart from update's own free read.
    return evaluateFreeBytes() + ExternalStorageUtils.getUsedSpaceInBytes();
  }

  @Override
  public long evaluateMinimumFreeBytes() {
    return this.minimumFreeBytes;
  }

}
