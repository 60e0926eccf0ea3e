package uk.co.quarator.android.iplayerradiov2.tasks;

/**
 * The pool of worker threads.
 */
public final class WorkerPool {
    /** The running workers */
    protected TaskConsumer[] workers;

    /**
     * Initialise the worker pool
     *
     * @param source
     *            The worker service to pull work from
     */
    public void init(final TaskSource source) {
        // create a number of workers
        workers = new TaskConsumer[16];
        // 16 consumers share the source; each runs at most one task at a time.
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new TaskConsumer(source);
        }
    }

    /**
     * Tell the workers to pull n jobs worth of work from the worker service
     * 
     * @param maxJobs
     *            The maximum number of tasks the workers should pull
     */
    public void dispatch(int maxJobs) {
        // Starts idle workers only, at most maxJobs of them. Running workers pick up new work on
        // their own.
        for (TaskConsumer worker : workers) {
            if (!worker.isRunning()) {
                worker.start();
                maxJobs--;
            }

            // The check comes after the start, so one idle worker still starts even when maxJobs
            // is 0 or less.
            if (maxJobs <= 0) {
                break;
            }
        }
    }
}
