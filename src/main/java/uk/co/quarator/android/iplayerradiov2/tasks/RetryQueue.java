/*
 * Holds items until their delay has passed, then hands each to a listener on the Handler's thread.
 * add inserts entries in due-time order and reschedules a single posted runnable for the head;
 * each run delivers only the head and reschedules for the next.
 */
package uk.co.quarator.android.iplayerradiov2.tasks;

import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;

import uk.co.quarator.android.iplayerradiov2.util.Logger;

public class RetryQueue<E> {
    private static final String TAG = RetryQueue.class.getCanonicalName();

    public interface RetryListener<E> {
        void onRetry(E data);
    }

    RetryListener<E> listener = null;
    LinkedList<RetryEntry<E>> queue = new LinkedList<RetryEntry<E>>();
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the queue must be
     * created on a thread that has one, and deliveries run there.
     */
    Handler handler = new Handler();

    public RetryQueue() {
    }

    public void setListener(final RetryListener<E> listener) {
        this.listener = listener;
    }

    public void add(final E entry, final long delay) {
        long now = System.currentTimeMillis();
        RetryEntry<E> deliverEntry = new RetryEntry<E>();
        deliverEntry.item = entry;
        deliverEntry.dueTime = now + delay;

        // insert sorted by due time into the queue
        int index = 0;
        Iterator<RetryEntry<E>> it = queue.iterator();
        while (it.hasNext()) {
            RetryEntry<E> next = it.next();
            // Stopping only at a strictly later due time keeps equal due times in arrival order:
            // dues 100, 200, 200, 300 plus a new 200 gives index 3.
            if (next.dueTime > deliverEntry.dueTime)
                break;

            index++;
        }

        queue.add(index, deliverEntry);
        scheduleNext();
    }

    private static class RetryEntry<E> {
        public E item;
        public long dueTime;
    }

    private final Runnable drainRunnable = new Runnable() {
        @Override
        public void run() {
            deliverExpired();
        }
    };

    protected void deliverExpired() {
        // With no listener set, nothing is delivered and nothing is rescheduled; the entries wait
        // until the next add posts a run.
        if (listener != null && queue.size() > 0) {
            RetryEntry<E> deliverEntry = queue.removeFirst();
            E deliver = deliverEntry.item;
            Logger.warn(TAG, "RETRY wait expired, task " + deliver.toString());
            listener.onRetry(deliver);

            scheduleNext();
        }
    }

    private void scheduleNext() {
        handler.removeCallbacks(drainRunnable);

        if (queue.size() > 0) {
            long now = System.currentTimeMillis();
            RetryEntry<E> nextEntry = queue.getFirst();
            // The delay is at least 1 ms, so an overdue head is still posted rather than delivered
            // inline.
            long delay = Math.max(1, nextEntry.dueTime - now);
            handler.postDelayed(drainRunnable, delay);
        }
    }
}
