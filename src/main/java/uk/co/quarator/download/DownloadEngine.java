/*
 * Runs each download through four stores: enqueue builds it with the factory and adds it to
 * running, and promoteNext writes the first running download into the queue once every condition
 * holds. The engine listens to the queue, so start, progress, error and finish events arrive here.
 * Start and progress events are checked again on the IO executor; a finish moves the download to
 * done, and an error moves it to paused while connected, each then trying promotion again.
 * Observer calls and some store changes run on the callback executor while others run on the
 * calling thread, and this class adds no locking of its own.
 */
package uk.co.quarator.download;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Moves downloads between the running, paused and done stores and forwards store events to the
 * observer on the callback executor.
 */
public class DownloadEngine implements DownloadStore.Listener {
    /**
     * Downloads taken out of running after an error while connected; enqueue drops an entry here
     * before building a fresh download.
     */
    private final DownloadQueue pausedStore;
    /**
     * promoteNext fills it through save, and checkQueue and verify empty it with clear; the engine
     * listens to it, so all download events come from here.
     */
    private final DownloadStore queue;
    /**
     * The conditions read queue and runningStore only when checked, so building them before the
     * constructor assigns those fields does no harm.
     */
    private final ConditionList conditions = new ConditionList();
    private final DownloadQueue doneStore;
    private final DownloadBuilder factory;
    /**
     * Downloads that were enqueued and are not yet finished, paused or removed; its first entry is
     * what promoteNext writes into the queue.
     */
    private final DownloadQueue runningStore;
    /**
     * Runs cancellation and validation, away from both the calling thread and the callback
     * executor.
     */
    private final Executor ioExecutor;
    /**
     * When true, a download paused after an error is not cancelled.
     */
    private final boolean keepPartial;
    /**
     * May be null, and then verify accepts every download.
     */
    private final CachePolicy validator;
    /**
     * Triggered each time promotion goes ahead, before the queue is written.
     */
    private final Trigger refresher;
    private final TaskRegistry registry;
    /**
     * Every observer call is posted here, and removeQueued and promotions after an error or a
     * finish run here too.
     */
    private Executor callbackExecutor;
    /**
     * Starts as NO_OP, so events before setObserver are dropped instead of calling a null
     * observer.
     */
    private DownloadObserver observer = DownloadObserver.NO_OP;
    /**
     * Consulted only in onError, to choose between pausing a download and reporting it stopped.
     */
    private ConnectivityCheck network;

    public DownloadEngine(DownloadQueue doneStore, Executor ioExecutor, Executor callbackExecutor, DownloadStore queue, DownloadBuilder factory, DownloadQueue runningStore, DownloadQueue pausedStore, Trigger refresher, CachePolicy validator, ConnectivityCheck network, TaskRegistry registry, boolean keepPartial) {
        this.doneStore = doneStore;
        this.callbackExecutor = callbackExecutor;
        this.factory = factory;
        this.runningStore = runningStore;
        this.pausedStore = pausedStore;
        this.ioExecutor = ioExecutor;
        this.queue = queue;
        this.network = network;
        this.keepPartial = keepPartial;
        this.queue.addListener(this);
        this.validator = validator;
        this.refresher = refresher;
        this.registry = registry;
    }


    /**
     * Returns only the done store's downloads, as the store gives them, with no copy made here.
     */
    public List<Download> getDownloads() {
        return doneStore.getAll();
    }

    /**
     * A paused entry is dropped first, so re-enqueueing a paused id builds a fresh download. Ids
     * already running or done are ignored.
     */
    public void enqueue(Metadata2 metadata) {
        if (pausedStore.contains(metadata.getId())) {
            pausedStore.remove(metadata.getId());
        }
        // Example: enqueueing an id already in done does nothing and fires no onAdded; a new id is
        // built, added, announced and then offered for promotion.
        if (!runningStore.contains(metadata.getId()) && !doneStore.contains(metadata.getId())) {
            final Download download = factory.build(metadata);
            runningStore.add(download);
            // Observer callbacks always go through the callback executor, never the calling
            // thread.
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    observer.onAdded(download);
                }
            });
            // Promotion runs on the calling thread while onAdded is posted, so the queue may
            // change before the observer hears of the addition.
            promoteNext();
        }
    }

    public boolean isCompleted(String id) {
        return doneStore.contains(id);
    }

    /**
     * Posted callbacks read this field when they run, so they reach whichever observer is set at
     * that time, not the one set when they were posted.
     */
    public void setObserver(@NotNull DownloadObserver observer) {
        this.observer = observer;
    }

    /**
     * The store entry is removed at once. Cancelling runs on the IO executor and the queue cleanup
     * and observer notice run on the callback executor.
     */
    public void remove(final String id) {
        // Searches all three stores, so a done or paused download can be removed too; an unknown
        // id does nothing.
        final Download download = findDownload(id);
        if (download != null) {
            // The store entry goes at once, so isRunning and isCompleted reflect the removal
            // before the posted tasks run.
            removeFromStore(id);
            ioExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    download.cancel();
                }
            });

            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The queue is cleared and promotion retried only if the removed id was in the
                    // queue.
                    removeQueued(id);
                    observer.onRemoved(download);
                }
            });
        }
    }

    /**
     * An id in neither the running nor the paused store is treated as completed.
     */
    private void removeFromStore(String id) {
        if (runningStore.contains(id)) {
            removeRunning(id);
        } else if (pausedStore.contains(id)) {
            removePaused(id);
        } else {
            removeCompleted(id);
        }
    }

    public List<Download> getRunningDownloads() {
        // Copied into a new list and wrapped read-only, so callers can neither change the running
        // store nor see its later changes.
        List<Download> downloads = new ArrayList<Download>();
        downloads.addAll(runningStore.getAll());
        return Collections.unmodifiableList(downloads);
    }

    public boolean isRunning(String id) {
        return runningStore.contains(id);
    }


    public boolean isQueued(String id) {
        // Checks the queue, not the running store as isRunning does.
        return queue.contains(id);
    }

    public void addCondition(Condition condition) {
        // Appended after the storage and network conditions; ConditionList offers no way to remove
        // one.
        conditions.add(condition);
    }

    /**
     * Reports a stop with code 2 when conditions fail, or promotes the next download when they
     * hold.
     */
    public void checkQueue() {
        // conditionsMet skips NetworkCondition, which only tests whether the queue is empty, the
        // same thing the branch below tests directly.
        final boolean allMet = conditionsMet();
        if (queue.hasDownload()) {
            if (!allMet) {
                // Only the first queued download is reported, and the observer is called on the
                // current thread, not through callbackExecutor.
                final Download download = queue.getAll().get(0);
                queue.clear();
                observer.onStopped(download, new Code(2));
            }
        } else if (allMet) {
            // Example: with an empty queue, one running download and every added condition met, it
            // is promoted; with nothing running, StorageCondition fails and nothing happens.
            promoteNext();
        }
    }


    @Override
    public void onStarted(final Download download) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                observer.onStarted(download);
            }
        });
        // Validation repeats on every start and progress event, so a download the CachePolicy
        // stops accepting is reported stopped with code 1 while it runs.
        verify(download);
    }

    @Override
    public void onProgress(final Download download, final DownloadStats stats) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                observer.onProgress(download, stats);
            }
        });
        verify(download);
    }


    @Override
    public void onError(final Download download, final Failure failure) {
        // With connectivity, the download is moved to paused and the next one is promoted. Without
        // it, the download stays in the running store and is only reported stopped with code 0.
        if (network.isConnected()) {
            // Added to paused before it leaves running, so the download is always in one of the
            // two stores.
            pausedStore.add(download);
            runningStore.remove(download.getId());
            // Unless partial data is kept, the tasks are cancelled on the IO executor.
            if (!keepPartial) {
                ioExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        download.cancel();
                    }
                });
            }
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    observer.onError(download, failure);
                    // Promotion waits until the observer has seen the error and runs on the
                    // callback executor.
                    promoteNext();
                }
            });
        } else {
            final Code code = new Code(0);
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    observer.onStopped(download, code);
                }
            });
        }
    }


    @Override
    public void onFinished(final Download download) {
        // Added to done before leaving running, so the download is never in neither store.
        doneStore.add(download);
        runningStore.remove(download.getId());
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                observer.onFinished(download);
                // Promotion runs after the observer is told, on the callback executor.
                promoteNext();
            }
        });
    }

    public List<Download> getPausedDownloads() {
        // Returned as the store gives it, while getRunningDownloads returns a copy.
        return pausedStore.getAll();
    }


    /**
     * Searches running, then done, then paused, and returns the first id match.
     */
    private Download findDownload(String id) {
        // The first match wins, so during the add-then-remove step in onError or onFinished the
        // running entry is the one found.
        for (Download running : runningStore.getAll()) {
            if (running.getId().equals(id)) {
                return running;
            }
        }

        for (Download finished : doneStore.getAll()) {
            if (finished.getId().equals(id)) {
                return finished;
            }
        }

        for (Download paused : pausedStore.getAll()) {
            if (paused.getId().equals(id)) {
                return paused;
            }
        }


        // Null means the id is in no store, and remove then does nothing.
        return null;
    }

    /**
     * Ignores NetworkCondition and requires every other condition.
     */
    private boolean conditionsMet() {
        // Uses &= rather than returning early, so isSatisfied is called on every non-network
        // condition even after one fails.
        boolean allMet = true;
        for (Condition required : conditions.conditions) {
            if (required instanceof NetworkCondition) {
                continue;
            }
            allMet &= required.isSatisfied();
        }
        return allMet;
    }

    private void removeCompleted(String id) {
        // Guarded by contains, so an id in no store, which removeFromStore sends here, changes
        // nothing.
        if (doneStore.contains(id)) {
            doneStore.remove(id);
        }
    }

    private void removePaused(String id) {
        if (pausedStore.contains(id)) {
            pausedStore.remove(id);
        }
    }

    private void removeQueued(String id) {
        if (queue.contains(id)) {
            queue.removeById(id);
            promoteNext();
        }
    }

    private void removeRunning(String id) {
        // removeFromStore calls this only after checking contains, so no guard is needed here.
        runningStore.remove(id);
    }

    /**
     * When all conditions are satisfied, triggers a refresh and then promotes
     * the first running download to the current slot.
     */
    private void promoteNext() {
        // Every condition must hold. The first failing one ends the check.
        if (conditions.allSatisfied()) {
            // Runs on whichever thread called promoteNext: the caller's for enqueue and
            // checkQueue, and the callback executor after an error, a finish or a queue removal.
            refresher.refresh();
            // StorageCondition has just shown that running is not empty and NetworkCondition that
            // the queue holds nothing, so first() has an entry to save into an empty queue.
            queue.save(runningStore.first());
        }
    }

    /**
     * The validator runs on the IO executor. A rejection clears the queue and reports a stop with
     * code 1 on the callback executor.
     */
    private void verify(final Download download) {
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Only a rejection goes back to the callback executor; accepted downloads cause no
                // further calls.
                if (validator != null && !validator.accepts(download)) {
                    final Code code = new Code(1);
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The whole queue is cleared, not just this download, before the
                            // observer is told.
                            queue.clear();
                            observer.onStopped(download, code);
                        }
                    });
                }
            }
        });
    }

    public interface DownloadObserver {
        /**
         * One stateless instance is enough, so it sits in the interface as a constant.
         */
        DownloadObserver NO_OP = new DownloadObserver() {
            @Override
            public void onStarted(Download download) {
            }

            @Override
            public void onProgress(Download download, DownloadStats stats) {
            }

            @Override
            public void onError(Download download, Failure failure) {
            }

            @Override
            public void onStopped(Download download, Code code) {
            }

            @Override
            public void onFinished(Download download) {
            }

            @Override
            public void onAdded(Download download) {
            }

            @Override
            public void onRemoved(Download download) {
            }
        };

        void onStarted(Download download);

        void onProgress(Download download, DownloadStats stats);

        /**
         * Called only when a connection is present at the moment of the error; without one,
         * onStopped is called instead.
         */
        void onError(Download download, Failure failure);

        /**
         * The engine passes code 0 for an error without a connection, 1 when validation rejects a
         * download and 2 when checkQueue finds its conditions failing.
         */
        void onStopped(Download download, Code code);

        void onFinished(Download download);

        void onAdded(Download download);

        void onRemoved(Download download);
    }

    /**
     * An inner class, so the conditions it creates belong to this engine and read its queue and
     * running store.
     */
    private class ConditionList {
        /**
         * Starts with the storage and network conditions. Added conditions are appended after
         * them.
         */
        private List<Condition> conditions = new LinkedList<Condition>(Arrays.<Condition>asList(new StorageCondition(), new NetworkCondition()));

        void add(Condition condition) {
            conditions.add(condition);
        }

        /**
         * Checks conditions in list order: storage, then network, then added ones in the order
         * they were added.
         */
        boolean allSatisfied() {
            for (Condition condition : conditions) {
                if (!condition.isSatisfied()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Reads the queue, not connectivity.
     */
    private class NetworkCondition implements Condition {
        @Override
        public boolean isSatisfied() {
            // Satisfied only while no download holds the current slot
            return !queue.hasDownload();
        }
    }

    private class StorageCondition implements Condition {
        @Override
        public boolean isSatisfied() {
            // Promotion needs a running download to move into the queue, so an empty running store
            // blocks it.
            return !runningStore.isEmpty();
        }
    }
}
