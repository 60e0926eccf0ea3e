/*
 * Decides whether a failed request should be retried after a token refresh. Only a 401 for a
 * request other than lastRequest starts a refresh, and its success tells the listener to resend. A
 * second 401 for the same request, any other failure, or a failed refresh reports error 2 or 1 and
 * clears lastRequest. A success for the remembered request also clears it, so that request may be
 * refreshed again later.
 */
package uk.co.quarator.auth;

import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;

class TokenRefreshHandler implements AuthRequester {
    private Request2 lastRequest = null;
    private final SignInFlow refresher;

    TokenRefreshHandler(SignInFlow refresher) {
        this.refresher = refresher;
    }

    @Override
    public void handleFailure(final Request2 request, Response2 response, final RequestListener listener) {
        if (response != null && response.statusCode == 401 && !request.equals(lastRequest)) {
            lastRequest = request;
            refresher.refresh(new SignInFlow.SignInCallback() {
                @Override
                public void invoke() {
                    listener.onSuccess();
                }
            }, new SignInFlow.ErrorCallback() {
                @Override
                public void onError(String message) {
                    lastRequest = null;
                    listener.onError(1);
                }
            });
        } else {
            lastRequest = null;
            listener.onError(2);
        }
    }

    @Override
    public void handleSuccess(final Request2 request, Response2 response) {
        if (request.equals(lastRequest)) {
            lastRequest = null;
        }
    }
}
