/*
 * A minimal delayed-execution seam that lets the debounce delay be driven by a Handler or by a
 * test double.
 */
package uk.co.quarator.searchsuggest.dispatch;

public interface Scheduler {
    public void postDelayed(Runnable command, int delay);
}
