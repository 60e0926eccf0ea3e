package uk.co.quarator.auth;

import uk.co.quarator.http.Cancellable;

/**
 * Stands in for a request whose underlying Cancellable can be swapped when it is retried.
 */
class CancellableRequest implements Cancellable {

    private Cancellable delegate;
    private boolean cancelled;

    /**
     * Passes the Cancellable created for this request. If cancel() was previously called, it will also cancel this
     * request.
     *
     * @param delegate the wrapped Cancellable
     */
    void setDelegate(Cancellable delegate) {
        this.delegate = delegate;
        // A cancel made before a delegate exists is applied as soon as one is set.
        if (cancelled) {
            delegate.cancel();
        }
    }

    /**
     * Cancels this request.
     */
    @Override
    public void cancel() {
        if (delegate != null) {
            delegate.cancel();
        }
        cancelled = true;
    }
}
