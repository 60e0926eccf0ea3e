/*
 * Runs each submitted task on one background thread owned by a single-thread executor, so tasks
 * run one at a time in submission order.
 */
package uk.co.quarator.http.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A dispatcher which uses a Single Thread Executor.
 */
public final class SingleThreadDispatcher implements Dispatcher {

    private final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable runnable) {
        this.executor.execute(runnable);
    }

    public static Dispatcher create() {
        return new SingleThreadDispatcher();
    }
}
