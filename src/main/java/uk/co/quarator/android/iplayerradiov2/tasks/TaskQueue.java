/*
 * Lets producers add a task at the back or the front of a queue.
 */
package uk.co.quarator.android.iplayerradiov2.tasks;

public interface TaskQueue {
    void addLast(RetryableTask task);

    void addFirst(RetryableTask task);
}
