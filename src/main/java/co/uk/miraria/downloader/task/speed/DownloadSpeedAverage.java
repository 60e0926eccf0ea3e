/*
 * Keeps a moving average of download speed. Callers feed byte counts through addSpeedSample. A
 * background thread, started by start, wakes every second, folds the bytes received since the last
 * tick into a ring of per-second samples and reports the mean to the listener. Shared counters are
 * guarded by the instance monitor, and the listener by its own lock. stop first asks the loop to
 * exit at its next tick; a repeated stop interrupts the thread.
 */
package co.uk.miraria.downloader.task.speed;

public class DownloadSpeedAverage {

    private static final int DEFAULT_SAMPLE_COUNT = 5;
    public static final long INFINITE = Long.MAX_VALUE;
    private static final int SECOND = 1000;

    private int maxNumberOfSamples;
    private int currentNumberOfSamples;
    private long sampleSum;
    private long samples[];
    private int lastSampleIndex;
    private Thread thread;
    private long receivedBytes;
    private long bytesPerSecond;
    private Request request;
    private DownloadSpeedAverageListener listener;
    private Object listenerLock = new Object();

    /**
     * Returns the remaining milliseconds, or INFINITE when the speed is not positive. Seconds are
     * truncated before scaling, so 2700 bytes left at 1000 bytes per second gives 2000.
     */
    public static long getTime(long currentBytes, long totalBytes, long bytesPerSecond) {
        long mills;
        if (bytesPerSecond > 0) {
            double byteDiff =  (double) (totalBytes - currentBytes);
            double seconds = byteDiff / bytesPerSecond;
            mills = (long) seconds * SECOND;
        } else {
            mills = INFINITE;
        }
        return mills;
    }

    public DownloadSpeedAverage() {
        this(DEFAULT_SAMPLE_COUNT);
    }

    public DownloadSpeedAverage(int numberOfSamples) {
        maxNumberOfSamples = numberOfSamples;
        samples = new long[numberOfSamples];
    }

    public void setListener(DownloadSpeedAverageListener listener) {
        synchronized (listenerLock) {
            this.listener = listener;
        }
    }

    public void run() {
            releaseRequest();
            while (true) {
                try {
                    if (isRequest(Request.STOP)) {
                        break;
                    }
                    Thread.sleep(SECOND);
                    calculateAverage();
                } catch (InterruptedException e) {
                    break;
                }
            }

        synchronized (this) {
            reset();
        }
    }

    /**
     * Runs when the thread exits. Clearing thread marks the average as not running. The closing
     * calculateAverage then records one zero sample into a count of one, so 0 bytes per second is
     * reported to the listener.
     */
    protected void reset() {
        currentNumberOfSamples = 0;
        receivedBytes = 0;
        sampleSum = 0;
        thread = null;
        calculateAverage();
    }

    /**
     * Once the ring is full, the slot about to be overwritten is subtracted first. For example,
     * five samples of 100 plus a new 600 move the sum from 500 to 400 to 1000, for 200 bytes per
     * second.
     */
    protected synchronized void calculateAverage() {
        if(currentNumberOfSamples < maxNumberOfSamples) {
            currentNumberOfSamples++;
        } else {
            long lastSample = samples[lastSampleIndex];
            sampleSum -= lastSample;
        }
        sampleSum += receivedBytes;
        samples[lastSampleIndex] = receivedBytes;
        lastSampleIndex = (lastSampleIndex + 1) % maxNumberOfSamples;
        bytesPerSecond = sampleSum / currentNumberOfSamples;
        receivedBytes = 0;
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onDownloadSpeedAverageResult(this);
            }
        }
    }

    private synchronized void setRequest(Request request) {
        this.request = request;
    }

    private synchronized boolean isRequest(Request request) {
        return this.request == request;
    }

    private synchronized void releaseRequest() {
        request = Request.NONE;
    }


    /**
     * When a stop is pending and the thread is still alive, start only replaces the request, so
     * the running loop carries on instead of a second thread being created.
     */
    public synchronized void start() {
        if (!isRequest(Request.START)) {
            setRequest(Request.START);
            if(!isRunning()) {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadSpeedAverage.this.run();
                    }
                });
                thread.start();
            }
        }
    }

    public synchronized boolean isRunning() {
        return thread != null;
    }

    public synchronized void stop() {
        if( isRequest(Request.STOP) || !isRunning() ) {
            if (thread != null) {
                thread.interrupt();
            }
        } else {
            setRequest(Request.STOP);
        }
    }

    public synchronized void addSpeedSample(long bytes) {
        if(isRunning()) {
            receivedBytes += bytes;
        }
    }

    public synchronized long getBytesPerSecond() {
        return bytesPerSecond;
    }

    private enum Request {
        NONE, START, STOP
    }

}
