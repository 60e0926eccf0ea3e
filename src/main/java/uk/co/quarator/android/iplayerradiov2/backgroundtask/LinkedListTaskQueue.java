/*
 * A FIFO task queue that also acts as a provider, telling its single listener about each added
 * task so idle workers can be started.
 */
package uk.co.quarator.android.iplayerradiov2.backgroundtask;

import java.util.LinkedList;

public class LinkedListTaskQueue implements BackgroundTaskProvider, BackgroundTaskQueue {

	LinkedList<BackgroundTask> mLinkedList = new LinkedList<BackgroundTask>();
	
	private OnTasksAddedListener mOnTaskAddedListener;
	

	@Override
	public void setOnTasksAddedListener(OnTasksAddedListener listener) {
		mOnTaskAddedListener = listener;
	}

	@Override
	public void clearOnTasksAddedListener() {
		mOnTaskAddedListener = null;
	}

	@Override
	public BackgroundTask getNextTask() {
		// pollFirst returns null when the list is empty, as the provider contract expects.
		return mLinkedList.pollFirst();
	}
	
	@Override
	public int getWaitingTaskCount() {
		return mLinkedList.size();
	}
	
	@Override
	public void addTask(BackgroundTask task) {
		mLinkedList.addLast(task);
		
		notifyTaskAdded();
	}
	@Override
	public void addTaskAtFront(BackgroundTask task) {
		// A front-added task is taken before all earlier ones.
		mLinkedList.addFirst(task);
		
		notifyTaskAdded();
	}
	
	private void notifyTaskAdded() {
		if(mOnTaskAddedListener != null) {
			mOnTaskAddedListener.onTasksAdded(1);
		}
	}
	

	/**
	 * Drops waiting tasks without notifying the listener.
	 */
	public void clearTasks() {
		mLinkedList.clear();
	}
}
