package uk.co.quarator.android.iplayerradiov2.backgroundtask;

/**
 * The interface used to act on a task queue.
 * A BackgroundTaskConsumer works on a queue of tasks.
 */
public interface BackgroundTaskQueue {
	/** Add a task to the queue. */
	void addTask(BackgroundTask task);
	
	/** Add a task to be loaded at the front of the queue. */
	void addTaskAtFront(BackgroundTask task);
}
