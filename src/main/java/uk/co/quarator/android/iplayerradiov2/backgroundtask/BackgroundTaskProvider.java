package uk.co.quarator.android.iplayerradiov2.backgroundtask;

public interface BackgroundTaskProvider {
	public interface OnTasksAddedListener {
		/**
		 * Called with the number of tasks just added, so the consumer can start that many idle
		 * workers.
		 */
		void onTasksAdded(int taskCount);
	}
	
	
	/**
	 * Set the task added listener. It will be called when tasks are added.
	 * There can only be one active listener.
	 */
	public void setOnTasksAddedListener(OnTasksAddedListener listener);

	/**
	 * Clear the current task added listener that was set by the last call to {@link #setOnTasksAddedListener}.
	 */
	public void clearOnTasksAddedListener();
	
	/** Get the next task. Returns null if there are no tasks waiting. */
	public BackgroundTask getNextTask();
	
	/** Returns a count of waiting tasks */
	public int getWaitingTaskCount();
}
