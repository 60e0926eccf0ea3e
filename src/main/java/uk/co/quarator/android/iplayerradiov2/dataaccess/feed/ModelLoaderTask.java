package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;

/**
 * Common listener and queue wiring for tasks that load a model of type T in the background.
 */
public interface ModelLoaderTask<T> {
    /**
     * @param onModelLoadedListener
     * @see OnModelLoadedListener
     */
    void setOnModelLoadedListener(OnModelLoadedListener<T> onModelLoadedListener);

    void setOnErrorListener(OnErrorListener onErrorListener);

    void setValidityChecker(ValidityChecker validityChecker);

    /**
     * Adds the task at the front of the queue.
     *
     * @param handler - the queue to add the task to
     */
    void enqueueAtFront(final BackgroundTaskQueue handler);

    /**
     * Adds the task to the queue.
     *
     * @param handler - the queue to add the task to
     */
    void enqueue(final BackgroundTaskQueue handler);
}
