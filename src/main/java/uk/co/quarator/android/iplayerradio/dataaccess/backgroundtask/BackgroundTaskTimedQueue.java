/*
 * Holds tasks in a list kept sorted by due time, and uses one Android Handler callback to hand
 * each task to the listener once its delay has passed. addTask inserts an entry and re-arms the
 * single pending callback for the earliest entry. When the callback fires, the head is removed and
 * passed to the listener, and the callback is re-armed for the new head.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask;

import android.os.Handler;

import java.util.LinkedList;

import uk.co.quarator.android.iplayerradio.util.Log;

public class BackgroundTaskTimedQueue<E> 
{
	private static final String TAG = BackgroundTaskTimedQueue.class.getCanonicalName();
	
	public interface TaskReadyListener<E>
	{
		void taskReady(E task);
	}
	
	TaskReadyListener<E> mTaskReadyListener = null;
	LinkedList<QueueEntry<E>> mEntries = new LinkedList<QueueEntry<E>>();
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the queue must be
	 * built on a thread that has one, and expiry callbacks run on that thread.
	 */
	Handler mHandler = new Handler();

	public BackgroundTaskTimedQueue()
	{
		super();
	}

	public void setTaskReadyListener(TaskReadyListener<E> taskReadyListener)
	{
		this.mTaskReadyListener = taskReadyListener;
	}
	
	public void addTask(E task, long interval)
	{
		long timenow = System.currentTimeMillis();
		QueueEntry<E> entry = new QueueEntry<E>();
		entry.task = task;
		// The due time is absolute wall-clock milliseconds: an interval of 500 added at 10000
		// gives 10500.
		entry.time = timenow + interval;
		
		int location = 0;
		for (QueueEntry<E> next: mEntries)
		{
			// Strict greater-than places a new entry after any entry with the same due time, so
			// equal times fire in the order they were added.
			if (next.time > entry.time)
			{
				break;
			}
			
			location++;
		}
		
		mEntries.add(location, entry);
		
		postExpirationTrigger();
	}
	
	protected void onRetryPeriodExpired()
	{
		// With no listener, the head stays queued and no new callback is posted, so nothing fires
		// until a later addTask re-arms.
		if (mTaskReadyListener != null && mEntries.size() > 0)
		{
			E task = this.mEntries.removeFirst().task;
			Log.w(TAG, "RETRY wait expired, task " + task.toString());
			mTaskReadyListener.taskReady(task);
			postExpirationTrigger();
		}
	}
	
	private void postExpirationTrigger()
	{
		// Removing first keeps at most one pending callback, however many tasks are added.
		this.mHandler.removeCallbacks(mRetryPeriodExpiredRunnable);
		
		if (mEntries.size() > 0)
		{
			long time = mEntries.getFirst().time;
			// An overdue head still gets a 1 ms delay: due at 10500 and checked at 10600 gives
			// max(1, -100) = 1.
			long waitDuration = Math.max(1L,  time - System.currentTimeMillis());
			
			this.mHandler.postDelayed(mRetryPeriodExpiredRunnable, waitDuration);
		}
	}
	
	private final Runnable mRetryPeriodExpiredRunnable = new Runnable()
	{
		public void run()
        {
			onRetryPeriodExpired();
		}
	};
	
	private static class QueueEntry<E>
	{
		public long time;
		public E task;
	}
}
