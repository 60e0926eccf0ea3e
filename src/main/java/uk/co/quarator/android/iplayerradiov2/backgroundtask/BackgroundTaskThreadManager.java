/*
 * Runs tasks from a provider one at a time on a private worker thread, while fetching tasks and
 * calling onPostExecute on the thread that built the manager, which must have a Looper. start()
 * spawns a Worker whose thread asks for the first task once its Handler exists; each finished task
 * fetches the next, and an empty provider stops the worker.
 */
package uk.co.quarator.android.iplayerradiov2.backgroundtask;

import android.os.Handler;
import android.os.Looper;

public class BackgroundTaskThreadManager {
	private static final String TAG = BackgroundTaskThreadManager.class.getCanonicalName();
	
	/**
	 * Shared by all managers and used only to number worker thread names.
	 */
	private static int mCreationCount = 0;
	
	private Handler mScheduleHandler = new Handler();
	private Worker mWorker;
	
	protected BackgroundTaskProvider mTaskProvider;
	
	
	protected BackgroundTaskThreadManager() {
		// Do nothing
	}
	
	public BackgroundTaskThreadManager(BackgroundTaskProvider taskProvider) {
		this();
		this.mTaskProvider = taskProvider;
	}
	

	public void start() {
		if(mWorker == null) {
			mWorker = new Worker();
		}
	}
	
	
	/**
	 * Requests from a Worker that is no longer current are ignored, such as one whose post-execute
	 * runs after stop() and a new start().
	 */
	private void nextTask(Worker requester) {
		if(mWorker == requester) {
			BackgroundTask task = mTaskProvider.getNextTask();
			if(task != null)
				mWorker.doTask(task);
			else
				stop();
		}
	}
	
	/**
	 * Clearing mWorker before stopping the Worker makes isRunning false at once and lets a later
	 * start() build a fresh Worker.
	 */
	public void stop() {
		if(mWorker != null) {
			Worker worker = mWorker;
			
			mWorker = null;
			worker.stop();
		}
	}
	
	public boolean isRunning() {
		return mWorker != null;
	}
	
	
	private class Worker {
		private Handler mWorkerHandler;
		private BackgroundTask mCurrentTask = null;
		private boolean mStopped = false;
		
		private Runnable mDoBackgroundTaskRunnable = new Runnable() {
			@Override
			public void run() {
				mCurrentTask.doInBackground();
				mScheduleHandler.post(mPostExecuteRunnable);
			}
		};
		
		private Runnable mWorkerThreadRunnable = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				mWorkerHandler = new Handler();
				
				// Signal that we are ready to process tasks
				mScheduleHandler.post(mNextTaskRunnable);
				
				// Start the message pump. Calls to Looper.myLooper().quit() will 
				// cause this call to return.
				Looper.loop();
			}
		};
		
		protected Runnable mNextTaskRunnable = new Runnable() {
			@Override
			public void run() {
				nextTask(Worker.this);
			}
		};
		
		private Runnable mPostExecuteRunnable = new Runnable() {
			@Override
			public void run() {
				mCurrentTask.onPostExecute();
				mCurrentTask = null;
				if (!mStopped)
					nextTask(Worker.this);
			}
		};
		
		private Thread mWorkerThread = new Thread(mWorkerThreadRunnable);
		
		
		public Worker() {
			mWorkerThread.setName("BackgroundTaskConsumer thread " + mCreationCount );
			mCreationCount++;
			
			mWorkerThread.start();
		}
		
		
		/**
		 * Only one task may be in flight per Worker; mCurrentTask is cleared in
		 * mPostExecuteRunnable after onPostExecute returns.
		 */
		public void doTask(BackgroundTask task) {
			if (mCurrentTask != null)
				throw new IllegalStateException("new task posted while one in progress");
			
			mCurrentTask = task;
			
			mWorkerHandler.post(mDoBackgroundTaskRunnable);
		}
		
		public void stop() {
			if(!mStopped) {
				mStopped = true;
				
				if(mWorkerHandler != null) {
					// Posted at the front so queued work is skipped; a doInBackground already
					// running still finishes and its onPostExecute still runs, but no next task is
					// fetched.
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
