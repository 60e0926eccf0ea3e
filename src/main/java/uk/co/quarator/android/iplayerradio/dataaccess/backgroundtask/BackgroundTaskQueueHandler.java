package uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask;

/**
 * Interface for adding background tasks
 */
public interface BackgroundTaskQueueHandler {

	/**
	 * Adds a task to the queue
	 * 
	 * @param task the task to add
	 */
	public void addTask(BackgroundTask task);
	
	/**
	 * Adds a task to the front of the queue (or as high priority a position as possible)
	 * 
	 * @param task the task to add
	 */
	public void addTaskAtFront(BackgroundTask task);
	
}
