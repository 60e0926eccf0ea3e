package uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask;

import java.util.ArrayList;

/**
 * A set of prioritised task queues that provides background tasks to the background task handler and to which items are added
 */
@SuppressWarnings("serial")
public class BackgroundTaskMultiQueue extends ModelProviderBgTaskProvider {

	static class TaskQueue extends ArrayList<ModelProviderTask>
	{
	}
	
	private final int mNumQueues;
	private final ArrayList<TaskQueue> mTaskQueues;
	
	public BackgroundTaskMultiQueue(int numQueues) {
		mNumQueues = numQueues;
		mTaskQueues = new ArrayList<TaskQueue>(mNumQueues);
		for (int i = 0; i < mNumQueues; ++i)
		{
		    mTaskQueues.add(new TaskQueue());
		}
	}

	
	@Override
	public ModelProviderTask getNextQueuedTask() {
		ModelProviderTask task = null;
		
		// lower queue indices take priority
		for (int i = 0; i < mNumQueues; ++i)
		{
			TaskQueue tq = mTaskQueues.get(i);
			if (tq.size() > 0)
			{
				task = tq.remove(0);
				break;
			}
		}
		return task;
	}
	
	/**
	 * Adds a task to the given queue
	 * 
	 * @param queueIndex the queue to add to
	 * @param task the task to add
	 */
	public void addTask(int queueIndex, ModelProviderTask task)
	{
		// queueIndex must be within 0 to numQueues-1, otherwise ArrayList throws
		// IndexOutOfBoundsException.
		TaskQueue tq = mTaskQueues.get(queueIndex);
		tq.add(task);
		scheduleConsumer(task);
	}
	
	/**
	 * Adds a task to the front of the given queue
	 * 
	 * @param queueIndex the queue to add to
	 * @param task the task to add
	 */
	public void addTaskAtFront(int queueIndex, ModelProviderTask task)
	{
		TaskQueue tq = mTaskQueues.get(queueIndex);
		tq.add(0, task);
		scheduleConsumer(task);
	}
	
	/**
	 * Clear tasks from all queues
	 */
	public void clearAllTasks() {
		for (int i = 0; i < mNumQueues; ++i)
		{
			TaskQueue tq = mTaskQueues.get(i);
			tq.clear();
		}
	}


	@Override
	int getQueuedTaskCount() {
		int count = 0;
		for (int i = 0; i < mNumQueues; ++i)
		{
			TaskQueue tq = mTaskQueues.get(i);
			count += tq.size();
		}
		return count;
	}
}
