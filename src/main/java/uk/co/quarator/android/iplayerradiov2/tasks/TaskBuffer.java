/*
 * A FIFO list of tasks that accepts tasks at either end and serves them as a TaskSource. Each add
 * tells the listener, if one is set, that one task is available; takeTask returns null once the
 * list is empty.
 */
package uk.co.quarator.android.iplayerradiov2.tasks;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public final class TaskBuffer implements TaskSource, TaskQueue {

    private TaskSource.Listener listener;
    LinkedList<RetryableTask> queue = new LinkedList<RetryableTask>();

    @Override
    public void setListener(TaskSource.Listener listener) {
        this.listener = listener;
    }

    @Override
    public RetryableTask takeTask() {
        try {
            return queue.pollFirst();
        } catch (NoSuchElementException e) {
            // treated as an empty queue
        }
        return null;
    }

    @Override
    public void addLast(RetryableTask task) {
        queue.addLast(task);
        notifyListener();
    }

    @Override
    public void addFirst(RetryableTask task) {
        queue.addFirst(task);
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null)
            listener.onAvailable(1);
    }

    /**
     * clear drops the queued tasks without notifying the listener.
     */
    public void clear() {
        queue.clear();
    }
}
