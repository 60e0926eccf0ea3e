/*
 * Decides whether free storage minus the minimum reserve covers the remaining bytes of download
 * plus those of every download listed before it. When download is not in the list, its bytes are
 * added after all the others. getRemainingDownloadBytes counts a Long.MIN_VALUE total as zero.
 */
package co.uk.miraria.downloader.helper;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.storage.StorageSpaceValues;

public class DownloadStorageHelper {

    public static boolean isStorageSpaceSufficient(Download download, Iterable<Download> downloads, StorageSpaceValues storageSpaceValues) {

        storageSpaceValues.update();
        long freeBytes = storageSpaceValues.getFreeBytes();
        long minimumFreeBytes = storageSpaceValues.getMinimumFreeBytes();

        long availableBytes = freeBytes - minimumFreeBytes;
        long totalRemainingBytes = 0;

        for (Download downloadsEntry : downloads) {

            long remainingBytes = getRemainingDownloadBytes(downloadsEntry);
            totalRemainingBytes += remainingBytes;

            if (download.equals(downloadsEntry)) {
                // The comparison is strict: 400 available and exactly 400 remaining returns false.
                return totalRemainingBytes < availableBytes;
            }
        }

        // Add this download
        long remainingBytes = getRemainingDownloadBytes(download);
        totalRemainingBytes += remainingBytes;

        return totalRemainingBytes < availableBytes;
    }

    public static long getRemainingDownloadBytes(Download download) {

        long currentBytes = download.getCurrentBytes();
        long totalBytes = download.getTotalBytes();

        if (totalBytes != Long.MIN_VALUE) {
            return totalBytes - currentBytes;
        }

        return 0;
    }
}
