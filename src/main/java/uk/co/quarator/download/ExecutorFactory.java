package uk.co.quarator.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Useful static helper methods for creating common {@linkplain ExecutorService} instances.
 */
public final class ExecutorFactory {
    /**
     * Create an {@linkplain ExecutorService} that executes its {@linkplain Runnable} tasks in serial on a single
     * thread. The threads will be named and can be viewed when debugging.
     *
     * @param name The name of the {@link ExecutorService}. It will be added to the name of each thread created.
     * 				It should be easy to read and identify.
     * @return an {@linkplain ExecutorService} that can be shutdown using {@linkplain ExecutorService#shutdown()}
     */
    public static ExecutorService newSerialExecutor(String name) {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory(name));
    }

    /**
     * Create an {@linkplain ExecutorService} that executes its {@linkplain Runnable} tasks in parallel. This executor
     * will create new threads as needed. Inactive threads will be shutdown after 60 seconds. The threads will be named
     * and can be viewed when debugging.
     *
     * @param name The name of the {@link ExecutorService}. It will be added to the name of each thread created.
     *             It should be easy to read and identify.
     * @return an {@linkplain ExecutorService} that can be shutdown using {@linkplain ExecutorService#shutdown()}
     */
    public static ExecutorService newCachedExecutor(String name) {
        return Executors.newCachedThreadPool(new NamedThreadFactory(name));
    }


    /**
     * Names threads as "dm<pool>/<thread> <name>", e.g. "dm2/1 io" for the first thread of the
     * second factory created.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private final ThreadFactory delegate;
        private final String threadPrefix;
        /**
         * Static, so pool numbers are unique across all factories in the process.
         */
        private static final AtomicInteger poolCount = new AtomicInteger(1);
        /**
         * Per factory, so thread numbers restart at 1 for each pool.
         */
        private final AtomicInteger threadCount = new AtomicInteger(1);
        private final String name;

        NamedThreadFactory(String name) {
            this.name = name;
            delegate = Executors.defaultThreadFactory();
            threadPrefix = "dm" + poolCount.getAndIncrement() + "/";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Delegating keeps the default factory's thread group, priority and daemon settings,
            // and changes only the name.
            Thread thread = delegate.newThread(runnable);
            thread.setName(threadPrefix + threadCount.getAndIncrement() + " " + name);
            return thread;
        }
    }
}
