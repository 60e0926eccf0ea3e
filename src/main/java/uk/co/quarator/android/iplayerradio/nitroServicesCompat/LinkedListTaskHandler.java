/*
 * Gives a caller its own task queue on the shared retrying consumer taken from the application's
 * feed support. Each fromContext call builds a fresh queue and registers it at once. Tasks go to
 * the back or the front of that queue; clearTasks empties it but keeps it registered, and
 * detachFromConsumer takes it off the consumer.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTask;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.LinkedListTaskQueue;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.RetryableBgTaskHandler;

public class LinkedListTaskHandler implements BackgroundTaskQueue {

	private RetryableBgTaskHandler mTaskConsumer;
	private LinkedListTaskQueue mTaskQueue;

	/**
	 * Private, so instances come only from fromContext.
	 */
	private LinkedListTaskHandler(Context context) {
		final FeedSupportCompat services = ServiceAccessorCompat.fromContext(context);
		mTaskConsumer = services.getTaskConsumer();
		mTaskQueue = new LinkedListTaskQueue();
		mTaskConsumer.addTaskProvider(mTaskQueue);
	}

	public static LinkedListTaskHandler fromContext(Context context) {
		return new LinkedListTaskHandler(context);
	}

	@Override
	public void addTask(BackgroundTask bgTask) {
		mTaskQueue.addTask(bgTask);
	}

	@Override
	public void addTaskAtFront(BackgroundTask bgTask) {
		mTaskQueue.addTaskAtFront(bgTask);
	}	

	public void clearTasks() {
		mTaskQueue.clearTasks();
	}

	public void detachFromConsumer() {
		mTaskConsumer.removeTaskProvider(mTaskQueue);
	}
}
