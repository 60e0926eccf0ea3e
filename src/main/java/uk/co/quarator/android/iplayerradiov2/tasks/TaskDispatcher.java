/*
 * Feeds several TaskSources and a retry path into one WorkerPool. Sources added here get a
 * listener that starts up to the announced number of idle consumers. Those consumers pull from
 * dispatchSource, which serves retries waiting in pending first and otherwise wraps the first task
 * found across the sources. A wrapped task that asks to retry after onPostExecute goes into the
 * RetryQueue with its delay; when the delay expires it joins pending and one more consumer is
 * started.
 */
package uk.co.quarator.android.iplayerradiov2.tasks;

import java.util.LinkedList;

import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class TaskDispatcher {
    private static final String TAG = TaskDispatcher.class.getCanonicalName();

    private TaskSource.Listener listener = new TaskSource.Listener() {
        @Override
        public void onAvailable(final int count) {
            pool.dispatch(count);
        }
    };

    private final RetryQueue<RetryableTask> retryQueue = new DispatchRetryQueue();
    private final LinkedList<RetryableTask> pending = new LinkedList<RetryableTask>();

    private TaskSource dispatchSource = new TaskSource() {
        @Override
        public void setListener(final Listener listener) {
            setListenerOnSources(listener);
        }

        @Override
        public RetryableTask takeTask() {
            RetryableTask task = pollPending();
            if (task == null) {
                // Sources are asked in the order they were added and the first non-null task wins,
                // so earlier sources take priority.
                RetryableTask baseTask = nextTask();
                if (baseTask != null) {
                    task = wrapTask(baseTask);
                }
            }

            return task;
        }

        private RetryableTask wrapTask(final RetryableTask task) {
            return new RetryableTask() {
                RetryableTask wrapped = task;

                @Override
                public void doInBackground() {
                    wrapped.doInBackground();
                }

                @Override
                public void onPostExecute() {
                    wrapped.onPostExecute();

                    // The wrapper itself is queued, not the inner task, so after the retry runs,
                    // the inner task's shouldRetry is asked again and it can retry again.
                    if (wrapped.shouldRetry()) {
                        int delay = wrapped.getRetryDelay();
                        retryQueue.add(this, delay);
                    }
                }

                @Override
                public int getRetryDelay() {
                    return 0;
                }

                // The wrapper never asks for its own retry; retries are decided from the wrapped
                // task in onPostExecute.
                @Override
                public boolean shouldRetry() {
                    return false;
                }
            };
        }
    };

    private LinkedList<TaskSource> sources = new LinkedList<TaskSource>();

    private WorkerPool pool = new WorkerPool();

    public TaskDispatcher() {
        // Every consumer in the pool pulls from dispatchSource.
        pool.init(dispatchSource);

        retryQueue.setListener(new DispatchListener() {
            @Override
            public void onRetry(final RetryableTask data) {
                dispatchTo(data);
            }
        });
    }

    private void setListenerOnSources(final TaskSource.Listener listener) {
        for (TaskSource source : sources) {
            source.setListener(listener);
        }
    }

    private RetryableTask nextTask() {
        for (TaskSource source : sources) {
            RetryableTask task = source.takeTask();
            if (task != null)
                return task;
        }

        return null;
    }

    public void addSource(final TaskSource source) {
        // A source already present is ignored, so it is not polled twice or given the listener
        // again.
        if (!sources.contains(source)) {
            sources.add(source);
            source.setListener(listener);
        }
    }

    public void removeSource(final TaskSource source) {
        // Removing a source stops it being polled, but the listener stays set on it.
        sources.remove(source);
    }

    protected void dispatchTo(RetryableTask task) {
        pending.add(task);
        // Starting one idle consumer is enough, because pollPending serves this task before any
        // source task; if every consumer is busy, a running one picks it up at its next fetch.
        pool.dispatch(1);
    }

    private RetryableTask pollPending() {
        if (pending.size() > 0) {
            RetryableTask deliver = pending.removeFirst();
            Logger.warn(TAG, "RETRY getting expired wait retry task " + deliver.toString());
            return deliver;
        }
        return null;
    }

    private static class DispatchRetryQueue extends RetryQueue<RetryableTask> {
    }

    private interface DispatchListener extends RetryQueue.RetryListener<RetryableTask> {
    }
}
