package uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask;

/**
 * An interface for adding tasks to a queue to be executed one at a time in the background.
 * Does not make an assumption as to the structure of the queues.
 */
public interface ModelProviderBgTaskQueueHandler 
{
	/**
	 * Queues a task behind those already waiting.
	 */
	public void addTask(ModelProviderTask task);
	
	/**
	 * Queues a task to run before those already waiting.
	 */
	public void addTaskAtFront(ModelProviderTask task);
	
	public void clearAllTasks();
}
