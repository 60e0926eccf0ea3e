/*
 * Every five seconds, on a Timer thread, computes speed from the growth in bytes done since the
 * last tick. From that speed it derives a time left in seconds and sends the stats to its
 * listener. It learns the stats by listening to the download. It stops the timer on completion, on
 * error, or when cancelIfMatches gets the download's id.
 */
package uk.co.quarator.download;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ProgressTracker implements Download.DownloadListener {
    private Download download;
    private final Timer timer = new Timer();
    private final long intervalMillis = TimeUnit.SECONDS.toMillis(5);
    private long lastBytes = 0;
    private TimerTask task;
    private final ProgressListener listener;
    private DownloadStats stats = new DownloadStats();


    public ProgressTracker(Download download, final ProgressListener listener) {
        this.download = download;
        this.listener = listener;

        task = new TimerTask() {
            @Override
            public void run() {
                // intervalMillis / 1000 is the integer 5 and the byte difference divides as a
                // long, e.g. a gain of 12,000,000 bytes gives 2,400,000 bytes per second.
                float speed = (stats.getBytesDone() - lastBytes) / (intervalMillis / 1000);
                stats.setTimeLeft(Estimates.estimateEtaAtSpeed(speed, download.getBytesDone(), download.getTotalBytes()));
                listener.onProgress(download, stats);
                lastBytes = stats.getBytesDone();
            }
        };
    }

    public void start() {
        timer.schedule(task, intervalMillis, intervalMillis);
    }

    public ProgressTracker cancelIfMatches(String id) {
        if (download.getId().equals(id)) {
            timer.cancel();
            // Returning null lets the caller drop the stopped tracker; a cancelled Timer cannot
            // schedule again.
            return null;
        } else {
            return this;
        }
    }

    @Override
    public void onComplete(Download download) {
        cancelIfMatches(download.getId());
    }

    @Override
    public void onProgress(Download download, DownloadStats stats) {
        // After the first progress event, this is the download's own stats object, so each tick's
        // setTimeLeft overwrites the aggregator's estimate there.
        this.stats = stats;
    }

    @Override
    public void onError(Download download, Failure failure) {
        cancelIfMatches(download.getId());
    }

    protected interface ProgressListener {
        void onProgress(Download download, DownloadStats stats);
    }
}
