/*
 * Builds a DownloadEngine from collaborators that are either set beforehand or given defaults in
 * build(). The static create() sets up the persistent wiring for an Android context. It registers
 * the task factories and makes three write-through queues for completed, pending and failed
 * downloads. It also makes a QueueFactory whose resumable queue is the failed one. build() fills
 * every field still null, derives the throttle from the expiry policy, picks the active queue and
 * hands everything to the engine together with the shared TaskRegistry.
 */
package uk.co.quarator.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import uk.co.quarator.cache.MemoryStore;
import uk.co.quarator.cache.PrefsStore;
import uk.co.quarator.cache.WriteThroughStore;

/**
 * Assembles a DownloadEngine, filling every collaborator left unset in build() with an in-memory
 * or no-op default.
 */
public class DownloadEngineBuilder {
    /**
     * Supplies the active queue; build() calls exactly one of its two methods per build.
     */
    private QueueFactory queueProvider;
    private DownloadQueue completedQueue;
    private DownloadQueue pendingQueue;
    private ConnectivityCheck connectivityCheck;
    private Trigger refresher;
    /**
     * No setter in this class writes downloadStore, downloadBuilder, workExecutor, expiryPolicy or
     * callbackExecutor, so build() always gives them their defaults.
     */
    private DownloadStore downloadStore;
    private DownloadBuilder downloadBuilder;
    private Executor workExecutor;
    private ExpiryPolicy expiryPolicy;
    private boolean foreground;
    /**
     * The same registry reaches the prefs stores made in create(), the default DownloadFactory and
     * the engine, so factories registered once are known to all of them.
     */
    private TaskRegistry taskRegistry;
    private boolean resumable;

    private Executor callbackExecutor;

    /**
     * Completed, pending and failed queues are write-through: reads come from memory, writes are
     * copied to a prefs store on one serial executor per queue, so each queue's writes persist in
     * order.
     */
    public static DownloadEngineBuilder create(Context context, Trigger refresher, final TaskFactory... factories) {
        final AndroidConnectivityCheck connectivityCheck = new AndroidConnectivityCheck(context);

        // One registry holds every factory given; with no factories it stays empty.
        TaskRegistry tasks = new TaskRegistry();
        for(TaskFactory factory : factories) {
            tasks.register(factory);
        }
        final PrefsStore prefsStore = new PrefsStore("complete_downloads", context, tasks);
        // Each queue has a distinct prefs name and its own serial executor, so writes to one queue
        // are never queued behind writes to another.
        final DownloadQueue completedQueue = new DownloadQueue(new WriteThroughStore(new MemoryStore(), prefsStore, ExecutorFactory.newSerialExecutor("cmpltdDwnldStr")));
        final PrefsStore pendingPrefsStore = new PrefsStore("pending_downloads", context, tasks);
        final DownloadQueue pendingQueue = new DownloadQueue(new WriteThroughStore(new MemoryStore(), pendingPrefsStore, ExecutorFactory.newSerialExecutor("pndngDwnldStr")));
        final PrefsStore failedPrefsStore = new PrefsStore("failed_downloads", context, tasks);
        final DownloadQueue failedQueue = new DownloadQueue(new WriteThroughStore(new MemoryStore(), failedPrefsStore, ExecutorFactory.newSerialExecutor("fldDwnldStr")));

        // Only the resumable queue is persistent, backed by the failed-downloads store; the
        // standard queue starts empty in memory on each call.
        final QueueFactory queueFactory = new QueueFactory() {
            @Override
            public DownloadQueue standardQueue() {
                return new DownloadQueue(new MemoryStore());
            }

            @Override
            public DownloadQueue resumableQueue() {
                return failedQueue;
            }
        };

        // Only these five collaborators are set here; the rest stay null for build() to default,
        // and resumable stays false until setResumable() is called.
        return new DownloadEngineBuilder(tasks)
                .setConnectivityCheck(connectivityCheck)
                .setCompletedQueue(completedQueue)
                .setPendingQueue(pendingQueue)
                .setQueueFactory(queueFactory)
                .setRefresher(refresher);
    }

    /**
     * Package-private, so code outside the package gets a builder only through create().
     */
    DownloadEngineBuilder(TaskRegistry taskRegistry) {
        this.taskRegistry = taskRegistry;
    }

    /**
     * Read by build() to choose between the factory's two queues, and passed on to the engine.
     * Example: after create(), true makes the persistent failed-downloads queue active, while
     * false gives a fresh in-memory queue.
     */
    public DownloadEngineBuilder setResumable(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    /**
     * Defaults are applied only to fields still null, so setters called before build() always win.
     */
    public DownloadEngine build() {
        if(completedQueue == null) {
            completedQueue = new DownloadQueue(new MemoryStore());
        }

        if(pendingQueue == null) {
            pendingQueue = new DownloadQueue(new MemoryStore());
        }

        // The fallback gives a new MemoryStore queue for both choices, so without a factory the
        // resumable flag does not make the active queue persist.
        if(queueProvider == null) {
            queueProvider = new QueueFactory() {
                @Override
                public DownloadQueue standardQueue() {
                    return new DownloadQueue(new MemoryStore());
                }

                @Override
                public DownloadQueue resumableQueue() {
                    return new DownloadQueue(new MemoryStore());
                }
            };
        }

        if(connectivityCheck == null) {
            // With no check supplied the network is treated as always connected.
            connectivityCheck = new ConnectivityCheck() {
                @Override
                public boolean isConnected() {
                    return true;
                }
            };
        }

        // A no-op trigger, so the engine never receives a null refresher.
        if(refresher == null) {
            refresher = new Trigger() {
                @Override
                public void refresh() {

                }
            };
        }

        if(downloadStore == null) {
            downloadStore = new DownloadController();
        }

        if(downloadBuilder == null) {
            downloadBuilder = new DownloadFactory(taskRegistry);
        }

        if(expiryPolicy == null) {
            expiryPolicy = new ExpiryPolicy(new StorageInfo());
        }

        // The throttle is built after the expiry default so it never receives a null policy.
        final ThrottlePolicy throttle = new ThrottlePolicy(expiryPolicy);

        if(workExecutor == null) {
            workExecutor = ExecutorFactory.newCachedExecutor("mngr bg");
        }

        if(callbackExecutor == null) {
            // Callbacks default to the Android main thread.
            callbackExecutor = new MainThreadExecutor();
        }

        // Either flag selects the resumable queue; foreground has no setter here, so only
        // resumable can switch it.
        DownloadQueue activeQueue = (resumable || foreground)
                ? queueProvider.resumableQueue()
                : queueProvider.standardQueue();

        // The engine takes three DownloadQueue arguments in a row (completed, pending, active), so
        // a swap would still compile but would misroute downloads.
        return new DownloadEngine(completedQueue,
                workExecutor,
                callbackExecutor,
                downloadStore,
                downloadBuilder,
                pendingQueue,
                activeQueue,
                refresher,
                throttle,
                connectivityCheck,
                taskRegistry,
                resumable);
    }

    /**
     * Setters return this so that create() can chain them.
     */
    DownloadEngineBuilder setRefresher(Trigger refresher) {
        this.refresher = refresher;
        return this;
    }

    DownloadEngineBuilder setConnectivityCheck(ConnectivityCheck connectivityCheck) {
        this.connectivityCheck = connectivityCheck;
        return this;
    }

    DownloadEngineBuilder setCompletedQueue(DownloadQueue completedQueue) {
        this.completedQueue = completedQueue;
        return this;
    }

    DownloadEngineBuilder setPendingQueue(DownloadQueue pendingQueue) {
        this.pendingQueue = pendingQueue;
        return this;
    }

    DownloadEngineBuilder setQueueFactory(QueueFactory queueFactory) {
        this.queueProvider = queueFactory;
        return this;
    }

    public interface QueueFactory {
        DownloadQueue standardQueue();
        DownloadQueue resumableQueue();
    }

    /**
     * Posts each command to the main looper; execute() returns before the command runs.
     */
    private static class MainThreadExecutor implements java.util.concurrent.Executor {
        /**
         * Bound to the main looper when the executor is constructed, whichever thread builds it.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
