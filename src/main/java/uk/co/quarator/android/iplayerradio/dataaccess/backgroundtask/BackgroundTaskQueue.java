package uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask;

import java.util.LinkedList;

/**
 * A task queue that provides background tasks to the background task handler and to which items are added
 */
@SuppressWarnings("serial")
public class BackgroundTaskQueue extends ModelProviderBgTaskProvider implements ModelProviderBgTaskQueueHandler {

	final LinkedList<ModelProviderTask> mTaskQueue = new LinkedList<ModelProviderTask>();
	
	@Override
	public ModelProviderTask getNextQueuedTask() {
		ModelProviderTask task = null;

		// The task == null check is always true at this point; only the size matters.
		if (task == null && mTaskQueue.size() > 0)
		{
			task = mTaskQueue.remove(0);
		}
		return task;
	}
	
	/**
	 * Adds a task to the queue
	 * 
	 * @param task the task to add
	 */
	@Override
	public void addTask(ModelProviderTask task)
	{
		mTaskQueue.add(task);
		scheduleConsumer(task);
	}
	
	/**
	 * Adds a task to the front of the queue
	 * 
	 * @param task the task to add
	 */
	@Override
	public void addTaskAtFront(ModelProviderTask task)
	{
		// Each front insertion goes ahead of earlier ones, so the most recent is taken first (LIFO
		// among front-added tasks).
		mTaskQueue.add(0, task);
		scheduleConsumer(task);
	}

	@Override
	int getQueuedTaskCount() {
		return mTaskQueue.size();
	}

	/**
	 * Clear tasks from queue
	 */
	@Override
	public void clearAllTasks() {
		mTaskQueue.clear();
	}

}
