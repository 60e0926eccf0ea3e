package uk.co.quarator.auth;

/**
 * Interface to provide appropriate hooks into the threading framework used in conjunction with the auth client. The
 * responsibility of this abstraction is to inject two behaviours - creating an {@code Android.Handler} (provided it is
 * constructed on the UI thread), and sending a Runnable to be executed on the appropriate thread.
 * <p/>
 * This is required so that the {@link AuthHttpClient} implementation can use a plain {@link Executor} to execute
 * its HTTP request logic, and then the resulting callback can be scheduled for execution on the appropriate thread.
 */
interface Dispatcher {
    /**
     * Prepare for execution on a non-UI thread. If executing on the UI thread, then {@code Looper.myLooper()} will be
     * non-null, in which case the {@code Handler} can be initialised. Otherwise, we must post a new thread with a {@link Looper}
     * instance. This method will be called first, allowing any runnables which may be posted here to take effect.
     */
    public void prepare();

    /**
     * Call back to the caller's thread. This is used in the failure scenario, when a request failed and the auth token
     * could not be refreshed, to deliver the error to the caller.
     *
     * @param runnable the call which should be executed on the calling thread
     */
    public void post(Runnable runnable);
}
