/*
 * Runs tasks from a BackgroundTaskProvider through a BackgroundTaskHandler, serving tasks whose
 * retry timer has expired before new ones. Each new task is wrapped so that, after its post step,
 * a RetryableBgTask reporting shouldRetry goes into a BackgroundTaskTimedQueue with its delay.
 * When that delay passes, the listener moves the task to mRetryExpiredTasks and tells the handler
 * there is one more task.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask;

import java.util.LinkedList;

import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * 
 * Adapter for handling tasks that might want to be retried at a later time.
 * Maintains a queue of pending tasks, and a time ordered queue of tasks awaiting
 * a retry timer expiration.
 *
 */
public class RetryableBgTaskHandler
{
	private static final String TAG = RetryableBgTaskHandler.class.getCanonicalName();

	public interface RetryableBgTask extends BackgroundTask
	{
		public boolean shouldRetry();
		
		public int getRetryDelay();
	}
	
	private interface TaskReadyListener extends BackgroundTaskTimedQueue.TaskReadyListener<BackgroundTask>
	{
	}
	
	private static class RetryQueue extends BackgroundTaskTimedQueue<BackgroundTask>
	{

	}

	private final RetryQueue mRetryQueue = new RetryQueue();

	private BackgroundTaskHandler mBackgroundTaskHandler;
	private BackgroundTaskProvider mTaskProvider;

	/**
	 * Tasks whose retry wait has ended, in expiry order; served before any new task.
	 */
	private final LinkedList<BackgroundTask> mRetryExpiredTasks = new LinkedList<BackgroundTask>();
	
	public RetryableBgTaskHandler(BackgroundTaskProvider retryableTaskProvider)
	{
		this.mTaskProvider = retryableTaskProvider;
		
		this.mBackgroundTaskHandler = new BackgroundTaskHandler();
		// All field initialisers, including mBgTaskProvider and mTaskReadyListener declared
		// further down, run before this constructor body, so both are non-null here.
		this.mBackgroundTaskHandler.setBackgroundTaskProvider(this.mBgTaskProvider);

		this.mRetryQueue.setTaskReadyListener(this.mTaskReadyListener);
	}

	private final TaskReadyListener mTaskReadyListener = new TaskReadyListener()
	{
		public void taskReady(BackgroundTask task)
		{
			retryTaskReady(task);
		}
	};
	
	protected void retryTaskReady(final BackgroundTask task)
	{
		this.mRetryExpiredTasks.add(task);
		// getWaitingTaskCount reports only the base provider's count, so retried tasks are
		// announced through this call alone.
		this.mBackgroundTaskHandler.tasksAdded(1);
	}
	
	private BackgroundTaskProvider mBgTaskProvider = new BackgroundTaskProvider()
	{
		public int getWaitingTaskCount()
		{
			return RetryableBgTaskHandler.this.mTaskProvider.getWaitingTaskCount();
		}
	
		public BackgroundTask getNextTask()
		{
			// Expired retries are taken first, ahead of any new task from the base provider.
			BackgroundTask task = getRetryQueueTask();
			if (task == null)
			{
				BackgroundTask nextRetryableTask = RetryableBgTaskHandler.this.mTaskProvider.getNextTask();
				if (nextRetryableTask != null)
				{
					// Only new tasks are wrapped. A retried task is already this wrapper, because
					// addTask below queues the wrapper itself, so the same task can be retried
					// repeatedly.
					task = this.createBackgroundTask(nextRetryableTask);
				}
			}

			return task;
		}

		private BackgroundTask createBackgroundTask(final BackgroundTask nextTask)
		{
			return new BackgroundTask()
			{
				BackgroundTask mTask = nextTask;

				public void doInBackground()
				{
					this.mTask.doInBackground();
				}

				public void onPostExecute()
				{
					this.mTask.onPostExecute();

					// Plain BackgroundTasks run once; only RetryableBgTasks can be queued again.
					if (this.mTask instanceof RetryableBgTask)
					{
						RetryableBgTask task = (RetryableBgTask)this.mTask;
						if (task.shouldRetry())
						{
							int waitTime = task.getRetryDelay();
							// Queued after the wrapped post step, so shouldRetry reflects this
							// run; the delay is in milliseconds, so 2000 makes the task due two
							// seconds from now.
							RetryableBgTaskHandler.this.mRetryQueue.addTask(this, waitTime);
						}
					}
				}
			};
		}
	};

	public final void tasksAdded(final int taskCount)
	{
		this.mBackgroundTaskHandler.tasksAdded(taskCount);
	}
	
	private BackgroundTask getRetryQueueTask()
	{
		BackgroundTask task = null;
		
		if (this.mRetryExpiredTasks.size() > 0)
		{
			task = this.mRetryExpiredTasks.removeFirst();
			Log.w(TAG, "RETRY getting expired wait retry task " + task.toString());
		}
		
		return task;
	}

	public void stop()
	{
		// Detaching the listener stops expired retries from being handed on; entries still waiting
		// stay in the timed queue.
		this.mRetryQueue.setTaskReadyListener(null);
		this.mBackgroundTaskHandler.stop();
	}
}
