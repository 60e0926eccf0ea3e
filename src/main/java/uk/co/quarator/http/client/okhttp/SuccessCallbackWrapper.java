/*
 * Hands each success result to the Dispatcher, so the caller's listener runs on that dispatcher's
 * thread instead of the network worker; the response object is captured as is and delivered later.
 */
package uk.co.quarator.http.client.okhttp;

import uk.co.quarator.http.Requester;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.executor.Dispatcher;

class SuccessCallbackWrapper<T> implements Requester.SuccessListener<T> {
    private final Requester.SuccessListener<T> delegate;
    private final Dispatcher callbackExecutor;

    SuccessCallbackWrapper(Requester.SuccessListener<T> delegate, Dispatcher callbackExecutor) {
        this.delegate = delegate;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public void success(final Response2<T> response) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.success(response);
            }
        });
    }
}
