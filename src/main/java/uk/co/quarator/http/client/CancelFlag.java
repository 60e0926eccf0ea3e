/*
 * Holds a one-way cancelled flag: once cancel() sets it, isCancelled() stays true.
 */
package uk.co.quarator.http.client;

import uk.co.quarator.http.Cancellable;

public class CancelFlag implements Cancellable {
    private boolean cancelled = false;

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
