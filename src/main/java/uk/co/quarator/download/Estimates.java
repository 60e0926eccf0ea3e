/*
 * Time-left arithmetic from bytes done and total, using either elapsed time or a given speed.
 */
package uk.co.quarator.download;

class Estimates {
    static long estimateEta(long bytesDone, long bytesTotal, long elapsedMillis) {
        long etaMs = 0;
        if (bytesDone != 0 && elapsedMillis > 0) {
            double bytesPerMilli = ((double) bytesDone) / ((double) elapsedMillis);
            // Example: 2,000,000 of 10,000,000 bytes in 4,000 ms gives 500 bytes per ms, so 16,000
            // ms are left. Zero bytes done or zero elapsed yields 0.
            etaMs = (long) ((bytesTotal - bytesDone) / bytesPerMilli);
        }
        return etaMs;
    }

    static long estimateEtaAtSpeed(float bytesPerSecond, long bytesDone, long bytesTotal) {
        // A non-positive speed yields Long.MAX_VALUE. Otherwise the result is remaining bytes over
        // bytes per second, e.g. 8,000,000 / 2,000,000 = 4 seconds.
        long etaSeconds = Long.MAX_VALUE;
        if (bytesPerSecond > 0) {
            etaSeconds = (long) ((bytesTotal - bytesDone) / bytesPerSecond);
        }
        return etaSeconds;
    }
}
