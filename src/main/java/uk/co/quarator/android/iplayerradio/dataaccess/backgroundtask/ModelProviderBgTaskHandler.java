/*
 * Connects a ModelProviderBgTaskProvider to a RetryableBgTaskHandler. An inner
 * BackgroundTaskProvider pulls each next ModelProviderTask from the provider, injects the model
 * provider and application context, and returns the task's retryable wrapper. Notices of added
 * tasks, and stop, are forwarded to the retry handler.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.dataaccess.ModelProvider;

public class ModelProviderBgTaskHandler 
{
	private static final String TAG = ModelProviderBgTaskHandler.class.getCanonicalName();
	
	/**
	 * Declared before mRetryableBgTaskHandler because field initialisers run in textual order and
	 * that handler's constructor receives this instance. Its methods dereference mMPTaskProvider,
	 * which is assigned only in the constructor body, after all initialisers.
	 */
	private BackgroundTaskProvider mBaseTaskProvider = new BackgroundTaskProvider()
	{
		public int getWaitingTaskCount()
		{
			return ModelProviderBgTaskHandler.this.mMPTaskProvider.getQueuedTaskCount();
		}
	
		public BackgroundTask getNextTask()
		{
			RetryableBgTaskHandler.RetryableBgTask retryableBgTask = null;
			
			ModelProviderTask task = ModelProviderBgTaskHandler.this.mMPTaskProvider.getNextTask();
			if (task != null)
			{
				// Injection happens at dequeue, so every task handed out has a model provider
				// before doModelProviderLoad, which throws IllegalStateException when it is null.
				initTask(task);
			
				retryableBgTask = task.getRetryableBgTask();
			}
	
			// Null when the provider has no queued task.
			return retryableBgTask;
		}

	};
	
	private RetryableBgTaskHandler mRetryableBgTaskHandler = new RetryableBgTaskHandler(mBaseTaskProvider);
	
	private ModelProvider mModelProvider;
	private ModelProviderBgTaskProvider mMPTaskProvider;
	private Context mApplicationContext;
	
	public ModelProviderBgTaskHandler(
		final ModelProvider modelProvider, 
		final ModelProviderBgTaskProvider taskProvider,
		final Context applicationContext
		)
	{
		this.mMPTaskProvider = taskProvider;
		this.mModelProvider = modelProvider;
		this.mApplicationContext = applicationContext;
	}
	
	protected final void taskAdded(final ModelProviderTask task)
	{
		// Only a count of one is passed on, not the task itself; tasks are pulled later through
		// getNextTask.
		mRetryableBgTaskHandler.tasksAdded(1);
	}
	
	protected final void initTask(ModelProviderTask task)
	{
		task.setModelProvider(mModelProvider);
		task.setApplicationContext(mApplicationContext);
	}
	
	public void stop()
	{
		mRetryableBgTaskHandler.stop();
	}

	public void tasksAdded(final int taskCount)
	{
		mRetryableBgTaskHandler.tasksAdded(taskCount);
	}
}
