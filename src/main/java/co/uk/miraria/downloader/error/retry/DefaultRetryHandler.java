/*
 * Retries a failed download by blocking the calling thread for a growing delay. Each handleError
 * call raises the retry count and takes a base of 2^count seconds, capped at maxTime. It adds up
 * to a second of random jitter and then sleeps that long through SpinSleep. resolveError resets
 * the count, so the next failure starts again from the shortest delay. The count and the last
 * computed times stay in the instance between calls, so one handler tracks one sequence of
 * failures.
 */
package co.uk.miraria.downloader.error.retry;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.util.SpinSleep;

import java.util.Random;

public class DefaultRetryHandler implements RetryHandler {

    private static final long SECOND = 1000;

    private static final int EXPONENTIAL_BACKOFF_FACTOR = 2;

    private final SpinSleep sleep;

    // Upper bound of the time base
    private final long maxTime;

    // Retry cycle count
    private int count;

    // Sleep time of the last retry
    private long time;

    // Time base of the last retry
    private long timebase;

    public DefaultRetryHandler(long maxTime) {
        this.sleep = new SpinSleep();
        this.maxTime = maxTime;
        this.count = 0;
        this.time = 0;
        this.timebase = 0;
    }

    public int getCount() {
        return count;
    }

    public long getTime() {
        return time;
    }

    public long getBaseTime() {
        return timebase;
    }

    protected void incrementCount() {
        count++;
    }

    protected void calculateTimeByCount(int count) {
        long timebase = getTimebaseByCount(count);
        long randomeTimeOffset = getRandomTimeOffset();
        this.timebase = timebase;
        this.time = timebase + randomeTimeOffset;
    }

    /**
     * The count is raised before the delay is computed, so the first failure uses count 1 and a
     * base of 2000 ms. With maxTime 30000, the fifth failure gives 32000, which is capped to
     * 30000.
     */
    protected void calculateTime() {
        incrementCount();
        calculateTimeByCount(count);
    }

    // Exponential backoff, capped at maxTime
    protected long getTimebaseByCount(int count) {
        long timebase = (long) Math.pow(EXPONENTIAL_BACKOFF_FACTOR, count) *
            (DefaultRetryHandler.SECOND);
        // A negative value means the multiplication overflowed
        if (timebase >= maxTime || timebase < 0) {
            timebase = maxTime;
        }
        return timebase;
    }

    // Random jitter of less than a second
    protected long getRandomTimeOffset() {
        long randomTimeOffset = (new Random()).nextLong() % DefaultRetryHandler.SECOND;
        return Math.abs(randomTimeOffset);
    }

    public void handleError(Download download, DownloadAsset downloadAsset,
        DownloadError error) throws InterruptedException {
        calculateTime();
        sleep.sleep(time);
    }

    public void resolveError(Download download, DownloadAsset downloadAsset, DownloadError error) {
        // Only the count is reset; getTime and getBaseTime keep reporting the last delay.
        count = 0;
    }

}
