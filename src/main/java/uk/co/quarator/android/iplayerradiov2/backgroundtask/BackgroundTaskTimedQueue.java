/*
 * Holds items until a per-item delay passes, then hands them one by one to a listener on the
 * thread that built the queue. Entries stay sorted by due time, and a single delayed Handler
 * callback is kept armed for the earliest one.
 */
package uk.co.quarator.android.iplayerradiov2.backgroundtask;

import android.os.Handler;

import java.util.LinkedList;

import uk.co.quarator.android.iplayerradiov2.util.Log;

public class BackgroundTaskTimedQueue<E> {

	public interface TaskReadyListener<E> {
		void taskReady(E task);
	}
	
	private static class QueueEntry<E> {
		public E task;
		public long time;
	}
	
	
	private static final String TAG = BackgroundTaskTimedQueue.class.getCanonicalName();
	
	TaskReadyListener<E> mTaskReadyListener = null; // This listener can be cleared
	
	LinkedList<QueueEntry<E>> mEntries = new LinkedList<BackgroundTaskTimedQueue.QueueEntry<E>>();

	Handler mHandler = new Handler();
	
	
	public void setTaskReadyListener(TaskReadyListener<E> taskReadyListener) {
		mTaskReadyListener = taskReadyListener;
	}
	
	public void addTask(E task, long interval) {
		long timenow = System.currentTimeMillis();

		QueueEntry<E> entry = new QueueEntry<E>();
		entry.task = task;
		entry.time = timenow + interval;

		// Need to insert it in the list in time order
		int location = 0;
		// Ties go after existing entries: with due times 1200, 1500, 1800 and a new 1500, the loop
		// stops at 1800 and inserts at index 2.
		for (QueueEntry<E> next : mEntries) {
			if (next.time > entry.time)
				break;

			location++;
		}
		mEntries.add(location, entry);
		
		postExpirationTrigger();
	}
	
	
	protected void onRetryPeriodExpired() {
		// With no listener the entry stays queued and no callback is rearmed until the next
		// addTask.
		if(mTaskReadyListener != null && mEntries.size() > 0) {
			E task = mEntries.removeFirst().task;
			
			Log.w(TAG, "RETRY wait expired, task " + task.toString());
			mTaskReadyListener.taskReady(task);
			
			postExpirationTrigger();
		}
	}
	
	
	private void postExpirationTrigger() {
		mHandler.removeCallbacks(mRetryPeriodExpiredRunnable);
		
		if(mEntries.size() > 0) {
			long time = mEntries.getFirst().time;
			// Overdue entries still wait at least 1 ms, so several that are due at once are
			// released one per callback.
			long waitDuration = Math.max(1, time - System.currentTimeMillis());

			mHandler.postDelayed(mRetryPeriodExpiredRunnable, waitDuration);
		}
	}
	

	private final Runnable mRetryPeriodExpiredRunnable = new Runnable() {
		@Override
		public void run() {
			onRetryPeriodExpired();
		}
	};
}
