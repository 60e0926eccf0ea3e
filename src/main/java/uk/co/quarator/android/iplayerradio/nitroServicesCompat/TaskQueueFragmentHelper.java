/*
 * Gives a FragmentBase its own task queue by hooking the fragment's lifecycle events. On create it
 * makes a queue on the shared consumer, on stop it drops pending tasks, and on destroy it
 * unregisters the queue.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat;

import android.content.Context;
import android.os.Bundle;

import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;

public class TaskQueueFragmentHelper {
	private LinkedListTaskHandler mLinkedListTaskHandler;

	public BackgroundTaskQueue getTaskQueue() {
		return mLinkedListTaskHandler;
	}

	/**
	 * Must be constructed before the fragment's onCreate fires. Otherwise no queue is made, and
	 * the stop and destroy listeners hit a null handler.
	 */
	public TaskQueueFragmentHelper(final FragmentBase fragmentBase) {
		FragmentBase.FragmentLifecycleEvents events = fragmentBase.getLifeCycleEventListener();
		events.onCreate(new FragmentBase.FragmentLifecycleEvents.OnCreateListener() {
			@Override
			public void onCreate(Bundle savedInstanceState) {
				createTaskQueueAndAttach(fragmentBase);
			}
		});
		events.onStop(new FragmentBase.FragmentLifecycleEvents.OnStopListener() {
			@Override
			public void onStop() {
				mLinkedListTaskHandler.clearTasks();
			}
		});
		events.onDestroy(new FragmentBase.FragmentLifecycleEvents.OnDestroyListener() {
			@Override
			public void onDestroy() {
				mLinkedListTaskHandler.detachFromConsumer();
			}
		});
	}

	private void createTaskQueueAndAttach(FragmentBase fragmentBase) {
		// The activity serves only as a route to the application's feed support, which
		// LinkedListTaskHandler reaches through ServiceAccessorCompat.
		Context context = fragmentBase.getActivity();
		mLinkedListTaskHandler = LinkedListTaskHandler.fromContext(context);
	}
}
