/*
 * Throttles reads to a target byte rate by sleeping after each read. setRate turns the rate into
 * milliseconds per byte. execute compares how long a read actually took with how long that many
 * bytes should take at the rate, and spin-sleeps the difference.
 */
package co.uk.miraria.downloader.task.rate;

import co.uk.miraria.downloader.util.SpinSleep;

public class DownloadSpeedRate {

    private static final int BASE = 1000;
    public static final long UNLIMITED = -1;
    private double baseRate;
    private long rate;
    private final SpinSleep sleep;

    public DownloadSpeedRate() {
        this(UNLIMITED);
    }

    public DownloadSpeedRate(long rate) {
        setRate(rate);
        sleep = new SpinSleep();
    }

    public synchronized void setRate(long rate) {
        this.rate = rate;
        if (rate != UNLIMITED) {
            // For example, a rate of 500 gives 2 ms per byte. baseRate is only recomputed for
            // limited rates, and execute never reads it while the rate is UNLIMITED.
            baseRate = (double) BASE / (double) this.rate;
        }
    }

    public synchronized void execute(int bytesRead, long bytesReadStartTime, long bytesReadEndTime) {
        if(bytesReadEndTime < bytesReadStartTime) {
            throw new IllegalArgumentException("start time must be less than end time");
        }
        execute(bytesRead, bytesReadEndTime - bytesReadStartTime);
    }

    public synchronized void execute(int bytesRead, long bytesReadTime) {
        if (rate != UNLIMITED) {
            long adjustTime = calculateRateAdjustTime(bytesRead, bytesReadTime);
            try {
                sleep.sleep(adjustTime);
            } catch (InterruptedException e) {}
        }
    }

    /**
     * For example, 1000 bytes at 2 ms per byte should take 2000 ms. A read that took 500 ms yields
     * a 1500 ms wait, and a read at or slower than the target yields 0.
     */
    public long calculateRateAdjustTime(long bytesRead, long bytesReadTime) {
        long bytesReadRateTime = (long) ((double) bytesRead * baseRate);
        if (bytesReadTime < bytesReadRateTime) {
            return bytesReadRateTime - bytesReadTime;
        }
        return 0;
    }

}
