package uk.co.quarator.android.iplayerradiov2.backgroundtask;

public class BackgroundTaskConsumer {
	
	private static final String TAG = BackgroundTaskConsumer.class.getCanonicalName();

	/**
	 * Upper bound on tasks that run at once; each worker owns one thread and runs one task at a
	 * time.
	 */
	private static final int BACKGROUND_THREAD_COUNT = 8;
	
	private BackgroundTaskProvider mTaskProvider;
	
	protected BackgroundTaskThreadManager[] mBackgroundTaskThreads;
	
	protected int mTasksStarted = 0;
					
	
	public void setBackgroundTaskProvider(BackgroundTaskProvider taskProvider) {
		mTaskProvider = taskProvider;
		
		// Calling this again replaces the workers without stopping the old ones.
		mBackgroundTaskThreads = new BackgroundTaskThreadManager[BACKGROUND_THREAD_COUNT];
		for (int i = 0; i < BACKGROUND_THREAD_COUNT; i++){
			mBackgroundTaskThreads[i] = new BackgroundTaskThreadManager(mTaskProvider);
		}
	}
	
	
	/** Stop all worker threads so that no further tasks are taken from the provider. */
	public void stop() {
		for (int i = 0; i < BACKGROUND_THREAD_COUNT; i++){
			mBackgroundTaskThreads[i].stop();
		}
	}
	
	/** This should be called to start the processing if the tasks were already queued before setBackgroundTaskProvider was called. */
	public void restart() {
		tasksAdded(mTaskProvider.getWaitingTaskCount());
	}
	
	/** This should be called when tasks are added; it starts idle worker threads, at most one per added task. */
	public void tasksAdded(int numTasks) {
		// Running workers are skipped and not counted, so a burst of added tasks never starts more
		// than the idle workers.
		for (BackgroundTaskThreadManager bttm : mBackgroundTaskThreads) {
			if(!bttm.isRunning()) {
				bttm.start();
				numTasks--;
			}
			
			// A count of zero or less still starts one idle worker, since the check comes after
			// the first start.
			if(numTasks <= 0) {
				break;
			}
		}
	}
}
