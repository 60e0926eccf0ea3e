/*
 * Runs tasks from a TaskSource one at a time on its own Looper thread. The worker thread prepares
 * a Looper and posts a fetch to the constructing thread's handler. fetchNext takes a task there
 * and posts doInBackground to the worker thread, which posts onPostExecute back; that step fetches
 * again. When the source returns null, the consumer releases its worker and quits that Looper, so
 * new work needs another start.
 */
package uk.co.quarator.android.iplayerradiov2.tasks;

import android.os.Handler;
import android.os.Looper;

public final class TaskConsumer {
    private static final String TAG = TaskConsumer.class.getCanonicalName();

    private WorkerThread worker;

    /**
     * Bound to the thread that builds the consumer; fetching and onPostExecute both run there.
     */
    private Handler handler = new Handler();

    private static int threadCount = 0;

    protected TaskConsumer() {
    }

    public TaskConsumer(final TaskSource source) {
        this();
        this.source = source;
    }

    protected TaskSource source;

    public void start() {
        if (worker == null)
            worker = new WorkerThread();
    }

    private class WorkerThread {
        private Thread thread;
        private RetryableTask currentTask = null;
        private boolean stopped = false;

        private Handler looperHandler;

        public WorkerThread() {
            thread = new Thread(loopRunnable);

            thread.setName("BackgroundTaskConsumer thread " + threadCount++);
            thread.start();
        }

        public void post(final RetryableTask task) {
            // A worker holds one task at a time; afterTaskRunnable clears currentTask before the
            // next fetch.
            if (currentTask != null)
                throw new IllegalStateException("new task posted while one in progress");

            currentTask = task;
            looperHandler.post(runTaskRunnable);
        }

        public void stop() {
            if (!stopped) {
                stopped = true;

                if (looperHandler != null) {
                    looperHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            // Posted at the front so the quit runs before other messages waiting
                            // on that Looper.
                            Looper.myLooper().quit();
                        }
                    });
                    looperHandler = null;
                }
                thread = null;
            }
        }

        private Runnable runTaskRunnable = new Runnable() {
            @Override
            public void run() {
                currentTask.doInBackground();
                handler.post(afterTaskRunnable);
            }
        };

        private Runnable loopRunnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                looperHandler = new Handler();
                // The first fetch is posted only after looperHandler exists, because post in
                // fetchNext needs it.
                handler.post(fetchRunnable);
                Looper.loop();
            }
        };

        protected Runnable fetchRunnable = new Runnable() {
            @Override
            public void run() {
                fetchNext(WorkerThread.this);
            }
        };

        private Runnable afterTaskRunnable = new Runnable() {
            @Override
            public void run() {
                currentTask.onPostExecute();
                currentTask = null;

                // A stopped worker finishes onPostExecute but takes no further task.
                if (!stopped)
                    fetchNext(WorkerThread.this);
            }
        };
    }

    private void fetchNext(WorkerThread thread) {
        // ignore requests from a worker thread that is no longer the current one
        if (worker != thread)
            return;

        RetryableTask task = source.takeTask();
        if (task != null)
            worker.post(task);
        else
            release();
    }

    public void release() {
        if (worker != null) {
            WorkerThread wrk = worker;
            worker = null;

            wrk.stop();
        }
    }

    public boolean isRunning() {
        return worker != null;
    }
}
