package uk.co.quarator.auth;

import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;

/**
 * Performs an auth request against a request/response pair, optionally reporting the outcome to a
 * listener.
 */
interface AuthRequester {
    interface RequestListener {
        void onSuccess();

        /**
         * Receives the HTTP status code of the failed response.
         */
        void onError(int httpResponseCode);
    }

    void request(Request2 request, Response2 response);

    void requestWithListener(Request2 request, Response2 response, RequestListener listener);
}
