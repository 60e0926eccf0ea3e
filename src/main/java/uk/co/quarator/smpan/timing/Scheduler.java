/*
 * A contract for repeating a task, with the interval given in milliseconds through a TimeSource.
 */
package uk.co.quarator.smpan.timing;

import uk.co.quarator.smpan.time.TimeSource;

/**
 * Runs a task again and again, at the interval the time source gives.
 */
public interface Scheduler {
    void schedule(Runnable task, TimeSource interval);
}
