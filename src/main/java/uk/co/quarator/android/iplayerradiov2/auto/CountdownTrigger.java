package uk.co.quarator.android.iplayerradiov2.auto;

/**
 * A callback which fires only after {@link #countArrival()} has been called a number of times.
 *
 */
public class CountdownTrigger {

    private int count;
    private int target;
    private CompletionCallback callback;

    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Starts a new countdown; arrivals counted before the reset are discarded.
     */
    public synchronized void reset(int target, CompletionCallback callback) {
        this.count = 0;
        this.target = target;
        this.callback = callback;
    }

    public synchronized void countArrival() {
        count++;
        // Uses equality, so the callback runs once on reaching the target. A target of zero or
        // less never fires.
        if (count == target) {
            callback.onComplete();
        }
    }

}
