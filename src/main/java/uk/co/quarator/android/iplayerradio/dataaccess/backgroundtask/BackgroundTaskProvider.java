package uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask;

/**
 * Interface for providing background tasks to a background task handler
 */
public interface BackgroundTaskProvider {

	/**
	 * Takes the next task from the queue for execution
	 * 
	 * @return the next task
	 */
	public BackgroundTask getNextTask();


	/**
	 * Number of tasks still waiting; restart uses it to decide how many workers to wake.
	 */
	public int getWaitingTaskCount();

}
