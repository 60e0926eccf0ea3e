/*
 * Runs BackgroundTask work on a ThreadPoolExecutor and runs each task's onPostExecute on the
 * thread that created the handler. tasksAdded pulls tasks from the BackgroundTaskProvider, up to
 * the free thread slots. Each finished task pulls one more task when its post-execute step runs,
 * so the provider is drained by chaining. stop shuts the executor down, and the next tasksAdded
 * builds a fresh one.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask;

import android.os.Handler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * A class to manage a number of background task threads in order to execute
 * background tasks asynchronously
 */
public class BackgroundTaskHandler2 {

	private static final String TAG = BackgroundTaskHandler2.class.getCanonicalName();

	private static final int BACKGROUND_THREAD_COUNT = 8;

	private BackgroundTaskProvider mTaskProvider;
	protected int mTasksStarted = 0;
	
	private BlockingQueue<Runnable> mWorkingQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Core size 0 with a zero keep-alive lets idle threads end; the work queue is unbounded.
	 */
	private ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(0, BACKGROUND_THREAD_COUNT, 0, TimeUnit.SECONDS, mWorkingQueue);

	private Handler mScheduleHandler;

	public BackgroundTaskHandler2() {
		// Tasks submitted after shutdown reach this handler, which only logs, so submit does not
		// throw for them.
		mThreadPoolExecutor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
				Log.e(TAG, "TASK REJECTED!!");
			}

		});
		// Binds to the constructing thread's Looper; that thread must have one, and every
		// onPostExecute runs there.
		mScheduleHandler = new Handler();
	}
	
	protected void setBackgroundTaskProvider(BackgroundTaskProvider taskProvider)
	{
		mTaskProvider = taskProvider;
	}

	/**
	 * Stops all the background threads
	 */
	public void stop() {
		mThreadPoolExecutor.shutdown();
	}

	/**
	 * Submits the tasks still waiting in the provider
	 */
	public void restart() {

		tasksAdded(mTaskProvider.getWaitingTaskCount());

	}

	/**
	 * Submits up to the specified number of tasks, limited by the free thread slots
	 * 
	 * @param numTasks the number of tasks to start
	 */
	public void tasksAdded(int numTasks) {
		// A shut-down executor cannot be restarted, so a new queue and executor are built and keep
		// the same rejection handler.
		if (mThreadPoolExecutor.isShutdown()) {
			RejectedExecutionHandler handler = mThreadPoolExecutor.getRejectedExecutionHandler();
			mWorkingQueue = new LinkedBlockingQueue<Runnable>();
			mThreadPoolExecutor = new ThreadPoolExecutor(0, BACKGROUND_THREAD_COUNT, 0, TimeUnit.SECONDS, mWorkingQueue);
			mThreadPoolExecutor.setRejectedExecutionHandler(handler);
		}
		int numRunning = mThreadPoolExecutor.getActiveCount();
		int slotsLeft = BACKGROUND_THREAD_COUNT - numRunning;
		// Example: with 3 active threads and numTasks 10, at most 5 tasks are taken; a zero or
		// negative count takes none. The loop stops early when the provider returns null.
		int count = Math.min(slotsLeft, numTasks);
		while (count > 0) {
			BackgroundTask task = mTaskProvider.getNextTask();
			if (task == null)
			{
				break;
			}
			Runnable rnble = createRunnable(task);
			mThreadPoolExecutor.submit(rnble);
			--count;
		}
	}

	private Runnable createRunnable(final BackgroundTask task) {
		final Runnable post = new Runnable() {
			public void run() {
				task.onPostExecute();
				// After stop the chain ends here, so no new work goes to the shut-down executor.
				if (mThreadPoolExecutor.isShutdown())
				{
					return;
				}
				BackgroundTask task = mTaskProvider.getNextTask();
				if (task != null)
				{
					Runnable rnble = createRunnable(task);
					mThreadPoolExecutor.submit(rnble);
				}
			}
		};
		
		final Runnable bg = new Runnable() {
			public void run() {
				task.doInBackground();
				// Hands control back to the schedule thread, so onPostExecute and the follow-up
				// getNextTask call run there and not on the pool thread.
				mScheduleHandler.post(post);
			}
		};
		return bg;
	}

}
