package uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask;

import android.os.Handler;
import android.os.Looper;

/**
 * A class that wraps a single asynchronous thread on which background tasks can be executed and the control logic for that thread 
 */
public class BackgroundTaskThreadManager {

	private static final String TAG = BackgroundTaskThreadManager.class.getCanonicalName(); 
	
	protected BackgroundTaskProvider mTaskProvider;
	private Handler mScheduleHandler;
	
	/**
	 * Static and unsynchronised; only used to number thread names.
	 */
	private static int mCreationCount = 0;

	private Worker mWorker;
	
	protected BackgroundTaskThreadManager() {
		mScheduleHandler = new Handler();
	}
	
	public BackgroundTaskThreadManager(BackgroundTaskProvider taskProvider)
	{
		this();
		mTaskProvider = taskProvider;
	}
	
	/**
	 * Starts the thread for this worker if not already running
	 */
	public void start()
	{
		if (mWorker == null)
		{
			mWorker = new Worker();
		}
	}
	
	/**
	 * Requests the next task from the provider if the worker is still running or stops the worker if the taskProvider doesn't have any more tasks
	 * 
	 * @param requester the worker requesting the next task (if the worker is no longer running, no task can be requested)
	 */
	private void nextTask(Worker requester)
	{
		// A stale worker, already replaced or stopped, is ignored here so it cannot take tasks.
		if (mWorker == requester)
		{
			BackgroundTask task = mTaskProvider.getNextTask();
			if (task != null)
			{
				mWorker.doTask(task);
			}
			else
			{
				// An empty provider makes the worker end its own thread; tasksAdded must start a
				// fresh one later.
				stop();			
			}
			
		}
	}
	
	/**
	 * Stops the worker thread
	 */
	public void stop()
	{
		if (mWorker != null)
		{
			Worker worker = mWorker;
			// Cleared before stopping so that any pending callback from the old worker fails the
			// identity check in nextTask.
			mWorker = null;
			worker.stop();
		}
	}
	
	/**
	 * Whether or not a worker exists
	 * @return true if the worker exists
	 */
	public boolean isRunning()
	{
		return mWorker!=null;
	}
	
	private class Worker
	{
		
		private Handler mWorkerHandler;
		private BackgroundTask mCurrentTask = null;
		private boolean mStopped = false;
		private Thread mWorkerThread;
		
		private Runnable mDoBackgroundTaskRunnable = new Runnable() {
			public void run() {
				mCurrentTask.doInBackground();
				// The background step runs on the worker thread, while onPostExecute and task
				// selection run on mScheduleHandler's thread.
				mScheduleHandler.post(mPostExecuteRunnable);
			}
		};
		
		private Runnable mWorkerThreadRunnable = new Runnable() {
			public void run() {
				Looper.prepare();
				mWorkerHandler = new Handler();
				
				// The first task is requested only after mWorkerHandler exists, so doTask never
				// posts to a null handler.
				mScheduleHandler.post(mNextTaskRunnable);
				
				Looper.loop();
			}
		};
		
		protected Runnable mNextTaskRunnable = new Runnable() {
			public void run() {
				nextTask(Worker.this);
			}
		};

		private Runnable mPostExecuteRunnable = new Runnable() {

			public void run() {
				mCurrentTask.onPostExecute();
				mCurrentTask = null;

				// fetch the next task
				if (!mStopped)
				{
					nextTask(Worker.this);
				}
			}
		};
		
		public Worker() {
			mWorkerThread = new Thread(mWorkerThreadRunnable);
			mWorkerThread.setName("BackgroundTaskHandler thread " + mCreationCount);
			++mCreationCount;
			mWorkerThread.start();
		}
		
		/**
		 * Executes a specific task on this worker thread
		 *  
		 * @param task the task to execute
		 */
		public void doTask(BackgroundTask task)
		{
			if (mCurrentTask == null)
			{
				mCurrentTask = task;
				mWorkerHandler.post(mDoBackgroundTaskRunnable);
			}
			else
			{
				// Each worker runs one task at a time; the next is only requested from
				// mPostExecuteRunnable after this one finishes.
				throw new IllegalStateException("new task posted while one in progress");
			}
			
		}
		
		/**
		 * Stops the thread
		 */
		public void stop()
		{
			if (!mStopped)
			{
				mStopped = true;
				
				// If stop arrives before the thread has set up its Looper, the handler is still
				// null and no quit is posted.
				if (mWorkerHandler != null)
				{
					// Posted at the front so the looper quits before any task that is still queued
					// can run.
					mWorkerHandler.postAtFrontOfQueue(new Runnable() {					
						@Override
						public void run() {
							Looper.myLooper().quit();
						}
					});
					mWorkerHandler = null;
				}
				
				mWorkerThread = null;
			}
		}
	}
	
}
