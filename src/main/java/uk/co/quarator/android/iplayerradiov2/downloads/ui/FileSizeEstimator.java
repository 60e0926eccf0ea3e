package uk.co.quarator.android.iplayerradiov2.downloads.ui;

import uk.co.quarator.android.iplayerradiov2.mediaselection.Bitrate;

/**
 * Calculates a file size estimate based on the duration and bitrate.
 */
public final class FileSizeEstimator {
    public static long estimateFileSize(long durationMilliseconds, Bitrate bitrate) {
        // Integer division drops partial seconds, so 1999 ms counts as 1 second.
        long durationSeconds = durationMilliseconds / 1000;
        long sizeBytes = durationSeconds * bitrate.getBitsPerSecond() / 8;

        /** Intentional overestimation. Approximately 10% too high. */
        return sizeBytes + (long) (sizeBytes * 0.1) + (1024 * 1024);
    }
}
