package uk.co.quarator.http.executor;

/**
 * Abstraction over where and when a runnable is run.
 */
public interface Dispatcher {

    /**
     * Schedule an object for execution.
     *
     * @param runnable the object to run.
     */
    void execute(Runnable runnable);
}
