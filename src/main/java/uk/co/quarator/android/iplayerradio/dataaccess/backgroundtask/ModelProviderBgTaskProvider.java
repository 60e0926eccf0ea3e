/*
 * Base queue that subclasses fill. It tells an attached ModelProviderBgTaskHandler about each
 * added task and serves tasks back to it through getNextTask.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask;

/**
 * 
 * Class in charge of queuing modelprovider tasks for execution one at a time.
 *
 */

public abstract class ModelProviderBgTaskProvider 
{
	private static final String TAG = ModelProviderBgTaskProvider.class.getCanonicalName();

	protected ModelProviderBgTaskHandler mTaskConsumer;
	
	public ModelProviderBgTaskProvider()
	{
		
	}
	
	public void setAndStartQueueConsumer(final ModelProviderBgTaskHandler mpBgTaskHandler)
	{
		this.mTaskConsumer = mpBgTaskHandler;
		
		// Attaching reports the tasks already queued, so the consumer learns of work added before
		// it existed.
		this.mTaskConsumer.tasksAdded(this.getQueuedTaskCount());
	}
	
	public void clearTaskConsumer()
	{
		this.mTaskConsumer = null;
	}

	protected void scheduleConsumer(final ModelProviderTask task)
	{
		// With no consumer attached, the task just stays queued until setAndStartQueueConsumer
		// reports the count.
		if (this.mTaskConsumer != null)
		{
			this.mTaskConsumer.taskAdded(task);
		}
	}
	

	public final ModelProviderTask getNextTask()
	{
		return getNextQueuedTask();
	}
	
	abstract ModelProviderTask getNextQueuedTask();
	
	abstract int getQueuedTaskCount();

}
