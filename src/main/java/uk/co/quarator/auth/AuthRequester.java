package uk.co.quarator.auth;

import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;

/**
 * Handles the outcome of a signed request/response pair; a failure may lead to a token refresh,
 * whose outcome is reported to a listener.
 */
interface AuthRequester {
    interface RequestListener {
        void onSuccess();

        /**
         * Receives the HTTP status code of the failed response.
         */
        void onError(int httpResponseCode);
    }

    void handleSuccess(Request2 request, Response2 response);

    void handleFailure(Request2 request, Response2 response, RequestListener listener);
}
