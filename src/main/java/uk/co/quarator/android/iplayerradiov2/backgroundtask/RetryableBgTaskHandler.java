/*
 * Merges several task providers into one provider that feeds a BackgroundTaskConsumer, and re-runs
 * tasks that ask to be retried. Each task taken from a provider is wrapped; after its
 * onPostExecute, if it wants a retry, the wrapper goes into a timed queue for its delay. When the
 * delay passes the wrapper lands in mRetryExpiredTasks and one idle worker is woken; expired
 * retries are handed out before any provider task.
 */
package uk.co.quarator.android.iplayerradiov2.backgroundtask;

import java.util.LinkedList;

import uk.co.quarator.android.iplayerradiov2.util.Log;

public class RetryableBgTaskHandler {
	
	private static final String TAG = RetryableBgTaskHandler.class.getCanonicalName();
	
	/**
	 * Registered on every added provider so that each addition wakes idle consumer threads.
	 */
	private BackgroundTaskProvider.OnTasksAddedListener mOnTaskAddedListener = new BackgroundTaskProvider.OnTasksAddedListener() {
		@Override
		public void onTasksAdded(int taskCount) {
			mBackgroundTaskConsumer.tasksAdded(taskCount);
		}
	};
	
	private static class RetryQueue extends BackgroundTaskTimedQueue<BackgroundTask> {}
	
	private interface TaskReadyListener extends BackgroundTaskTimedQueue.TaskReadyListener<BackgroundTask> {}
	
	private final RetryQueue mRetryQueue = new RetryQueue();
	private final LinkedList<BackgroundTask> mRetryExpiredTasks = new LinkedList<BackgroundTask>();
	
	private BackgroundTaskConsumer mBackgroundTaskConsumer;
	
	
	public RetryableBgTaskHandler() {
		mBackgroundTaskConsumer = new BackgroundTaskConsumer();
		
		// mBgTaskProvider is set by a field initializer, so it is already assigned when the
		// constructor body runs here.
		mBackgroundTaskConsumer.setBackgroundTaskProvider(mBgTaskProvider);
		
		TaskReadyListener mTaskReadyListener = new TaskReadyListener() {
			@Override
			public void taskReady(BackgroundTask task) {
				retryTaskReady(task);
			}
		};
		mRetryQueue.setTaskReadyListener(mTaskReadyListener);
	}
	
	
	private BackgroundTaskProvider mBgTaskProvider = new BackgroundTaskProvider() {
		@Override
		public int getWaitingTaskCount() {
			return RetryableBgTaskHandler.this.getWaitingTaskCount();
		}

		@Override
		public void setOnTasksAddedListener(OnTasksAddedListener listener) {
			RetryableBgTaskHandler.this.setOnTasksAddedListener(listener);
		}

		@Override
		public void clearOnTasksAddedListener() {
			RetryableBgTaskHandler.this.clearOnTasksAddedListener();
		}

		@Override
		public BackgroundTask getNextTask() {
			BackgroundTask task = RetryableBgTaskHandler.this.getRetryQueueTask();
			
			if(task == null) {
				BackgroundTask nextRetryableTask = RetryableBgTaskHandler.this.getNextTask();
				
				if(nextRetryableTask != null) {
					// Create a task that will add itself to the retry queue based on response
					task = createBackgroundTask(nextRetryableTask);
				}
			}
			
			return task;
		}
		
		private BackgroundTask createBackgroundTask(BackgroundTask nextTask) {
			return new BackgroundTask() {
				BackgroundTask mTask = nextTask;
				
				@Override
				public void doInBackground() {
					mTask.doInBackground();
				}
				
				@Override
				public void onPostExecute() {
					mTask.onPostExecute();
					
					if(mTask.shouldRetry()) {
						// Put the task into the timed queue for reprocessing
						int waitTime = mTask.getRetryDelay();
						// The wrapper itself is queued, not the inner task, so a retried run
						// checks shouldRetry again; a delay of 5000 makes it due 5 s after this
						// call.
						mRetryQueue.addTask(this, waitTime);
					}
				}
				
				@Override
				public boolean shouldRetry() {
					// Retry handling lives in onPostExecute above, so the wrapper reports no retry
					// of its own.
					return false;
				}
				
				@Override
				public int getRetryDelay() {
					return 0;
				}
			};
		}
	};
	
	
	
	
	private LinkedList<BackgroundTaskProvider> mTaskProviders = new LinkedList<BackgroundTaskProvider>();
	
	
	private void clearOnTasksAddedListener() {
		for(BackgroundTaskProvider provider : mTaskProviders) {
			provider.clearOnTasksAddedListener();
		}
	}
	private void setOnTasksAddedListener(BackgroundTaskProvider.OnTasksAddedListener listener) {
		for(BackgroundTaskProvider provider : mTaskProviders) {
			provider.setOnTasksAddedListener(listener);
		}
	}
	private int getWaitingTaskCount() {
		int count = 0;
		for(BackgroundTaskProvider provider : mTaskProviders) {
			count += provider.getWaitingTaskCount();
		}
		
		return count;
	}
	/**
	 * Providers are asked in the order they were added, so earlier providers take priority while
	 * they have tasks.
	 */
	private BackgroundTask getNextTask() {
		BackgroundTask task = null;
		
		// Iterate through the tasks until a task is found
		for(BackgroundTaskProvider provider : mTaskProviders) {
			task = provider.getNextTask();
			if(task != null)
				break;
		}
		
		return task;
	}
	
	
	public void addTaskProvider(BackgroundTaskProvider provider) {
		// Adding the same provider twice has no effect.
		if(!mTaskProviders.contains(provider)) {
			mTaskProviders.add(provider);
			provider.setOnTasksAddedListener(mOnTaskAddedListener);
		}
	}
	
	
	public void removeTaskProvider(BackgroundTaskProvider provider) {
		mTaskProviders.remove(provider);
	}
	
	
	protected void retryTaskReady(BackgroundTask task) {
		mRetryExpiredTasks.add(task);
		mBackgroundTaskConsumer.tasksAdded(1);
	}
	
	/**
	 * Lets callers wake up to count idle worker threads, such as for tasks that were queued in a
	 * provider before it was added, which raised no notification here.
	 */
	public final void tasksAdded(int count) {
		mBackgroundTaskConsumer.tasksAdded(count);
	}
	
	private BackgroundTask getRetryQueueTask() {
		BackgroundTask task = null;
		if(mRetryExpiredTasks.size() > 0) {
			task = mRetryExpiredTasks.removeFirst();
			Log.w(TAG, "RETRY getting expired wait retry task " + task.toString());
		}
		return task;
	}
	
	

	/**
	 * Clearing the retry listener leaves pending retries unreleased in the timed queue; provider
	 * listeners are then cleared and every consumer thread stopped.
	 */
	public void stop() {
		// Remove callbacks
		mRetryQueue.setTaskReadyListener(null);
		clearOnTasksAddedListener();
		
		mBackgroundTaskConsumer.stop();
	}
}
