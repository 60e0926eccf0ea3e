/*
 * Combines per-task progress into one DownloadStats by keeping the latest sample from each task
 * and summing all samples on every update. The update callback waits until as many distinct tasks
 * as expected have reported.
 */
package uk.co.quarator.download;

import java.util.HashMap;

class ProgressAggregator {
    private final DownloadStats stats;
    private final int expectedCount;
    private final AggregateListener callback;
    private HashMap<Task, Sample> samples = new HashMap<Task, Sample>();

    ProgressAggregator(int expectedCount, DownloadStats stats, AggregateListener callback) {
        this.stats = stats;
        this.expectedCount = expectedCount;
        this.callback = callback;
    }

    public void onProgress(Task task, long length, long max) {
        // A task's new sample replaces its previous one. Example: expecting two tasks, A at 50 of
        // 100 sets 50/100 with no callback; B at 10 of 200 then gives 60/300 and fires the
        // callback.
        samples.put(task, new Sample(length, max));

        Sample totals = sumSamples();
        stats.setBytesTotal(totals.bytesTotal);
        stats.setBytesDone(totals.bytesDone);

        if (samples.size() == expectedCount) {
            callback.onUpdate(stats);
        }
    }

    /**
     * Sets the total equal to the bytes done, so getProgress returns 1 whenever any bytes were
     * recorded.
     */
    public void syncStats() {
        long bytesDone = sumSamples().bytesDone;
        stats.setBytesDone(bytesDone);
        stats.setBytesTotal(bytesDone);
    }

    private Sample sumSamples() {
        long total = 0;
        long length = 0;
        for (Sample value : samples.values()) {
            total += value.bytesTotal;
            length += value.bytesDone;
        }

        return new Sample(length, total);
    }

    static class Sample {
        private long bytesDone;
        private long bytesTotal;

        Sample(long bytesDone, long bytesTotal) {
            this.bytesDone = bytesDone;
            this.bytesTotal = bytesTotal;
        }
    }

    public interface AggregateListener {
        void onUpdate(DownloadStats stats);
    }
}
