/*
 * Ties an activity to its own task queue on the shared consumer. onCreate creates and registers
 * the queue, onStop drops pending tasks while leaving the queue registered, and onDestroy
 * unregisters it.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat;

import android.app.Activity;

import uk.co.quarator.android.iplayerradio.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.LinkedListTaskQueue;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.RetryableBgTaskHandler;

public class TaskQueueActivityHelper {
	
	private RetryableBgTaskHandler mTaskConsumer;
	private LinkedListTaskQueue mTaskQueue;
	private final Activity mActivity;
	
	/**
	 * Returns null until onCreate has run.
	 */
	public BackgroundTaskQueue getTaskQueue() {
		return mTaskQueue;
	}
	
	public TaskQueueActivityHelper(Activity activity) {
		mActivity = activity;
	}
	
	public void onCreate() {
		createTaskQueueAndAttach();
	}
	

	/**
	 * Calls must follow onCreate, because before it both fields are null and this method and
	 * onDestroy throw NullPointerException.
	 */
	public void onStop() {
		mTaskQueue.clearTasks();
	}
	

	public void onDestroy() {
		mTaskConsumer.removeTaskProvider(mTaskQueue);
	}

	private void createTaskQueueAndAttach() {
		
        BBCiPlayerRadioApp app = (BBCiPlayerRadioApp)mActivity.getApplicationContext();
        FeedSupportCompat servicesCompat = app.getFeedSupportCompat();
        mTaskConsumer = servicesCompat.getTaskConsumer();
		mTaskQueue = new LinkedListTaskQueue();
		mTaskConsumer.addTaskProvider(mTaskQueue);
		
	}
}
