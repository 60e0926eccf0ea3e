/*
 * Forwards error callbacks through a Dispatcher, so the caller's listener runs on the dispatcher's
 * thread rather than on the worker that found the error; RequestExecutor wraps each request's
 * error listener this way.
 */
package uk.co.quarator.http.client.okhttp;

import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;
import uk.co.quarator.http.executor.Dispatcher;

class ErrorCallbackWrapper implements Requester.ErrorListener {
    private final Requester.ErrorListener delegate;
    private final Dispatcher callbackExecutor;

    ErrorCallbackWrapper(Requester.ErrorListener delegate, Dispatcher callbackExecutor) {
        this.delegate = delegate;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public void error(final NetworkError networkError) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.error(networkError);
            }
        });
    }
}
