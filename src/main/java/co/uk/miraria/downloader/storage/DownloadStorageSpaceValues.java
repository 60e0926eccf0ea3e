/*
 * Adds two download byte sums, supplied by abstract evaluate methods, to the base storage figures
 * and folds their changes into update's result.
 */
package co.uk.miraria.downloader.storage;

public abstract class DownloadStorageSpaceValues extends StorageSpaceValues {

  private long currentDownloadBytes;
  private long totalDownloadBytes;

  @Override
  public synchronized boolean update() {
    // Base fields refresh first; the call re-enters this instance's monitor, which Java allows,
    // and the result is true if any of the five values changed.
    boolean changed = super.update();

    long currentDownloadBytes = evaluateCurrentDownloadBytes();
    if (currentDownloadBytes != this.currentDownloadBytes) {
      this.currentDownloadBytes = currentDownloadBytes;
      changed = true;
    }

    long totalDownloadBytes = evaluateTotalDownloadBytes();
    if (totalDownloadBytes != this.totalDownloadBytes) {
      this.totalDownloadBytes = totalDownloadBytes;
      changed = true;
    }

    return changed;
  }

  public long getCurrentDownloadBytes() {
    return this.currentDownloadBytes;
  }
  
  public long getTotalDownloadBytes() {
    return this.totalDownloadBytes;
  }

  public abstract long evaluateCurrentDownloadBytes();

  public abstract long evaluateTotalDownloadBytes();

}
