package uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask;

/**
 * A class to manage a number of background task threads in order to execute
 * background tasks asynchronously
 */
public class BackgroundTaskHandler {

	private static final String TAG = BackgroundTaskHandler.class.getCanonicalName();

	/**
	 * Fixed pool of eight workers, all created up front in setBackgroundTaskProvider.
	 */
	private static final int BACKGROUND_THREAD_COUNT = 8;

	private BackgroundTaskProvider mTaskProvider;
	protected int mTasksStarted = 0;
	protected BackgroundTaskThreadManager[] mBackgroundTaskThreads;

	/**
	 * Must be called before stop, restart or tasksAdded, otherwise the thread array is still null.
	 */
	protected void setBackgroundTaskProvider(BackgroundTaskProvider taskProvider)
	{
		mTaskProvider = taskProvider;
		mBackgroundTaskThreads = new BackgroundTaskThreadManager[BACKGROUND_THREAD_COUNT];

		for (int count = 0; count < BACKGROUND_THREAD_COUNT; ++count) {
			mBackgroundTaskThreads[count] = new BackgroundTaskThreadManager(mTaskProvider);
		}
	}

	/**
	 * Stops all the background threads
	 */
	public void stop() {

		for (int count = 0; count < BACKGROUND_THREAD_COUNT; ++count) {
			mBackgroundTaskThreads[count].stop();
		}
	}

	/**
	 * Restarts background threads for the tasks still waiting in the provider
	 */
	public void restart() {

		tasksAdded(mTaskProvider.getWaitingTaskCount());

	}

	/**
	 * Starts the specified number of asynchronous threads if not already running
	 * 
	 * @param numTasks the number of tasks to start
	 */
	public void tasksAdded(int numTasks) {

		// Starts at most numTasks idle workers. A running worker keeps pulling tasks on its own,
		// so it is not counted.
		for (BackgroundTaskThreadManager bttm : mBackgroundTaskThreads) {
			if (!bttm.isRunning())
			{
				bttm.start();
				--numTasks;
			}
			// A numTasks of zero or less still starts one idle worker, because this check runs
			// after the first start.
			if (numTasks <= 0)
			{
				break;
			}
		}
	}

}
