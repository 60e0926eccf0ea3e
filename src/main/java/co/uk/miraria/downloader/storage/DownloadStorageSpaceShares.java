/*
 * Splits a volume into download, other-used and free percentages; update refreshes the given
 * values, then overwrites all three fields, which the getters return until the next update.
 */
package co.uk.miraria.downloader.storage;

public class DownloadStorageSpaceShares {

  private float usedDownloadPercent;
  private float usedOtherPercent;
  private float freePercent;

  public float getOtherPercent() {
    return usedOtherPercent;
  }

  public float getDownloadPercent() {
    return usedDownloadPercent;
  }

  public float getFreePercent() {
    return freePercent;
  }
  
  public void update(DownloadStorageSpaceValues values) {
    values.update();

    double actualFreeBytes = (double) values.getFreeBytes();
    double actualTotalBytes = (double) values.getTotalBytes();
    double currentDownloadBytes = (double) values.getCurrentDownloadBytes();

    double freeBytes = actualFreeBytes;
    double downloadBytes = currentDownloadBytes; 
    // Other usage is the remainder, e.g. total 1000, free 400, downloads 100 gives other 500, so
    // the shares are 10, 50 and 40 percent.
    double otherBytes = actualTotalBytes - actualFreeBytes - currentDownloadBytes;

    usedDownloadPercent = (float)(downloadBytes / actualTotalBytes * 100);
    usedOtherPercent = (float)(otherBytes / actualTotalBytes * 100);
    freePercent = (float)(freeBytes / actualTotalBytes * 100);
  }

}
