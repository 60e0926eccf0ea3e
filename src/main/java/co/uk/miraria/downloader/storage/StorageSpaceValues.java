/*
 * Caches free, total and minimum-free byte counts supplied by abstract evaluate methods; the
 * constructor fills them once and each update re-evaluates all three, reporting whether any
 * differed. isStorageSpaceSufficient refreshes before comparing.
 */
package co.uk.miraria.downloader.storage;

import co.uk.miraria.downloader.Download;

public abstract class StorageSpaceValues {

  /**
   * Equals 524,288,000 bytes, which fits in int arithmetic.
   */
  public static final long DEFAULT_MINIMUM_FREE_BYTES = 500 * 1024 * 1024; // 500 MB

  private long freeBytes;
  private long totalBytes;
  private long minimumFreeBytes;

  public StorageSpaceValues() {
    freeBytes = evaluateFreeBytes();
    totalBytes = evaluateTotalBytes();
    minimumFreeBytes = evaluateMinimumFreeBytes();
  }

  public synchronized boolean update() {
    boolean changed = false;

    long freeBytes = evaluateFreeBytes();
    if (freeBytes != this.freeBytes) {
      this.freeBytes = freeBytes;
      changed = true;
    }

    long totalBytes = evaluateTotalBytes();
    if (totalBytes != this.totalBytes) {
      this.totalBytes = totalBytes;
      changed = true;
    }

    long minimumFreeBytes = evaluateMinimumFreeBytes();
    if (minimumFreeBytes != this.minimumFreeBytes) {
      this.minimumFreeBytes = minimumFreeBytes;
      changed = true;
    }

    return changed;
  }

  public long getFreeBytes() {
    return this.freeBytes;
  }

  public long getTotalBytes() {
    return this.totalBytes;
  }

  public long getMinimumFreeBytes() {
    return this.minimumFreeBytes;
  }

  public boolean isStorageSpaceSufficient(Download download) {
    update();
    // A download fits when its remaining bytes are strictly less than free space above the
    // reserve, e.g. 300 MB total, 100 MB done, 800 MB free and a 500 MB reserve gives 200 < 300,
    // true; free space below the reserve makes the available figure negative.
    long remainingBytes = download.getTotalBytes() - download.getCurrentBytes();
    long availableBytes = freeBytes - minimumFreeBytes;
    return remainingBytes < availableBytes;
  }

  public abstract long evaluateFreeBytes();

  public abstract long evaluateTotalBytes();

  public abstract long evaluateMinimumFreeBytes();

}
