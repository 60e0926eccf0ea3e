/*
 * Checks the app's task plumbing: a TaskBuffer is added to a TaskDispatcher with addSource, and
 * each task added to the buffer runs doInBackground on a worker thread and onPostExecute on the
 * main looper. The test must keep idling the paused Robolectric main looper for results to arrive.
 * RecordingTask counts finished runs in onPostExecute and asks for a retry through shouldRetry
 * until it reaches runsWanted. TaskBuffer ordering and RetryQueue timing are also checked on their
 * own, without a dispatcher.
 */
package uk.co.quarator.android.iplayerradiov2.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's task queues: a TaskBuffer added to a TaskDispatcher, as the screens and the player
 * service join them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskDispatcherTest {

    /** Records the threads it ran on; asks for a retry until it has run {@code runsWanted} times. */
    static class RecordingTask implements RetryableTask {
        final int runsWanted;
        final int retryDelay;
        /**
         * Volatile because it is written on the worker thread and read on the test thread.
         */
        volatile Thread backgroundThread;
        Thread postExecuteThread;
        int runs;

        RecordingTask(int runsWanted, int retryDelay) {
            this.runsWanted = runsWanted;
            this.retryDelay = retryDelay;
        }

        @Override
        public void doInBackground() {
            backgroundThread = Thread.currentThread();
        }

        @Override
        public void onPostExecute() {
            postExecuteThread = Thread.currentThread();
            runs++;
        }

        @Override
        public boolean shouldRetry() {
            // Checked after a run completes: with runsWanted 1 the first run gives runs 1 and no
            // retry, and with 2 there is exactly one retry.
            return runs < runsWanted;
        }

        @Override
        public int getRetryDelay() {
            return retryDelay;
        }
    }

    /**
     * The worker runs in real time, but its result is delivered only when the main looper is
     * idled, so the loop does both until the run count is reached or 5 s of wall time pass. It
     * then asserts, so a timeout fails with the count.
     */
    private static void runMainLooperUntil(RecordingTask task, int runs) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (task.runs < runs && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(runs, task.runs);
    }

    @Test
    public void taskRunsOnAWorkerThreadAndReportsOnTheMainThread() throws Exception {
        TaskDispatcher dispatcher = new TaskDispatcher();
        TaskBuffer buffer = new TaskBuffer();
        dispatcher.addSource(buffer);
        RecordingTask task = new RecordingTask(1, 0);

        buffer.addLast(task);
        runMainLooperUntil(task, 1);

        assertNotSame(Looper.getMainLooper().getThread(), task.backgroundThread);
        assertSame(Looper.getMainLooper().getThread(), task.postExecuteThread);

        // the pool went idle when the buffer ran dry; a later task still runs
        RecordingTask later = new RecordingTask(1, 0);
        // Added once the pool has gone idle; addFirst on the emptied buffer must still wake the
        // dispatcher.
        buffer.addFirst(later);
        runMainLooperUntil(later, 1);
    }

    @Test
    public void taskThatAsksForARetryRunsAgainOnlyAfterItsDelay() throws Exception {
        TaskDispatcher dispatcher = new TaskDispatcher();
        TaskBuffer buffer = new TaskBuffer();
        dispatcher.addSource(buffer);
        // The retry delay is 60000 ms of looper time, and the looper clock moves only when idleFor
        // advances it.
        RecordingTask task = new RecordingTask(2, 60000);

        buffer.addLast(task);
        runMainLooperUntil(task, 1);
        // The real sleep gives the worker time to run the retry early if it were going to; the
        // count must still be 1.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, task.runs);

        // Advancing the looper clock by the full 60 s makes the retry due, and the second run
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        runMainLooperUntil(task, 2);
        // it no longer asks for a retry, so it is not run a third time
        shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.SECONDS);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, task.runs);
    }

    @Test
    public void bufferHandsOutUrgentTasksFirstAndTellsItsListenerOfEachAdd() {
        TaskBuffer buffer = new TaskBuffer();
        final List<Integer> notified = new ArrayList<Integer>();
        buffer.setListener(new TaskSource.Listener() {
            @Override
            public void onAvailable(int taskCount) {
                notified.add(taskCount);
            }
        });
        RecordingTask first = new RecordingTask(1, 0);
        RecordingTask second = new RecordingTask(1, 0);
        RecordingTask urgent = new RecordingTask(1, 0);

        buffer.addLast(first);
        buffer.addLast(second);
        // addFirst puts the urgent task ahead of the two already queued.
        buffer.addFirst(urgent);

        assertSame(urgent, buffer.takeTask());
        assertSame(first, buffer.takeTask());
        assertSame(second, buffer.takeTask());
        // An empty buffer returns null rather than blocking.
        assertEquals(null, buffer.takeTask());
        // The listener is told once for each add, three in all.
        assertEquals(3, notified.size());
    }

    @Test
    public void retryQueueDeliversByDueTimeOneAtATime() {
        RetryQueue<String> queue = new RetryQueue<String>();
        final List<String> delivered = new ArrayList<String>();
        queue.setListener(new RetryQueue.RetryListener<String>() {
            @Override
            public void onRetry(String data) {
                delivered.add(data);
            }
        });

        queue.add("late", 3000);
        // The delays are in milliseconds, so the due times are 1000, 1000 and 3000 regardless of
        // the order of adding.
        queue.add("early", 1000);
        queue.add("early too", 1000);

        // At 900 ms nothing is due yet.
        shadowOf(Looper.getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
        assertTrue(delivered.isEmpty());
        // each run hands on only the head; the next is timed afresh from its own due time
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(1, delivered.size());
        assertEquals("early", delivered.get(0));
        // At 2100 ms "early too" has gone out, but "late" is not due until 3000.
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        assertEquals("early too", delivered.get(1));
        assertFalse(delivered.contains("late"));
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        // By 6100 ms all three have been delivered, in order of due time.
        assertEquals("late", delivered.get(2));
    }
}
