/*
 * Groups several tasks into one download under a single id and relays their events to download
 * listeners. Tasks report progress into a ProgressAggregator, which sums the latest sample per
 * task into a shared DownloadStats. Once every task has reported, the aggregator fills in the time
 * left and pushes progress to the listeners. Completion is announced only when all tasks report
 * ready.
 */
package uk.co.quarator.download;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class Download implements Task.TaskListener {
    private final String id;

    private final DownloadStats stats;
    private final ProgressAggregator aggregator;
    private final Stopwatch speedMeter;
    private final Set<DownloadListener> listeners = new HashSet<DownloadListener>();
    private final Map<String, Task> tasks = new HashMap<String, Task>();
    private final Map<String, String> metadata;

    public Download(@NotNull String id, @NotNull Map<String, String> metadata, @NotNull Map<String, Task> tasks, @NotNull Stopwatch speedMeter) {
        this.id = id;
        this.metadata = metadata;
        this.speedMeter = speedMeter;
        stats = new DownloadStats();
        // The expected count is the number of tasks, so this callback fires only after each task
        // has reported at least once. The stopwatch's elapsed value goes to the estimate as
        // milliseconds.
        aggregator = new ProgressAggregator(tasks.size(), stats, new ProgressAggregator.AggregateListener() {
            @Override
            public void onUpdate(DownloadStats stats) {
                stats.setTimeLeft(Estimates.estimateEta(stats.getBytesDone(), stats.getBytesTotal(), Download.this.speedMeter.elapsed()));
                notifyProgress();
            }
        });
        this.tasks.putAll(tasks);

        for (Task task : this.tasks.values()) {
            task.addListener(this);
        }
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getMetadata() {
        return Collections.unmodifiableMap(metadata);
    }

    @Override
    public void onFinished(Task task) {
        // Each task's finish triggers this check, but listeners hear onComplete only once every
        // task is ready. syncStats runs first so that the total equals the bytes done.
        if (allTasksReady()) {
            aggregator.syncStats();
            for (DownloadListener listener : snapshotListeners(listeners)) {
                listener.onComplete(this);
            }
        }
    }

    /**
     * Copies the set under its lock, so a callback can add or clear listeners without disturbing
     * the loop. Because this is a HashSet, the order of notification is not fixed.
     */
    private Set<DownloadListener> snapshotListeners(Set<DownloadListener> source) {
        synchronized (source) {
            return new HashSet<DownloadListener>(source);
        }
    }

    @Override
    public void onProgress(Task task, long length, long max) {
        aggregator.onProgress(task, length, max);
    }

    @Override
    public void onError(Failure failure) {
        for (DownloadListener listener : snapshotListeners(listeners)) {
            listener.onError(this, failure);
        }
        // After the error callbacks, the current stats are also pushed as progress.
        notifyProgress();
    }

    void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    void addListener(DownloadListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Starts the stopwatch before any task, so elapsed time covers their whole run.
     */
    public void start() {
        speedMeter.start();
        for (Task task : tasks.values()) {
            task.start();
        }
    }


    public void pause() {
        for (Task task : tasks.values()) {
            task.pause();
        }
    }

    public Map<String, Task> getTasks() {
        return Collections.unmodifiableMap(this.tasks);
    }

    void cancel() {
        for (Task task : tasks.values()) {
            task.cancel();
        }
    }

    long getTotalBytes() {
        return stats.getBytesTotal();
    }

    long getBytesDone() {
        return stats.getBytesDone();
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the id, so two objects with the same id count as one in sets
        // and maps.
        if (o instanceof Download) {
            Download download = (Download) o;
            return id.equals(download.getId());
        } else {
            return false;
        }
    }

    private void notifyProgress() {
        for (DownloadListener listener : snapshotListeners(listeners)) {
            listener.onProgress(this, stats);
        }
    }

    private boolean allTasksReady() {
        boolean allReady = true;
        for (Task task : tasks.values()) {
            // &= checks every task without short-circuiting; with no tasks the result stays true.
            allReady &= task.isReady();
        }
        return allReady;
    }

    public interface DownloadListener {
        void onComplete(Download download);

        void onProgress(Download download, DownloadStats progress);

        void onError(Download download, Failure failure);
    }
}
