/*
 * Asks the token provider's refresh URL for new tokens, sending the refresh token as a cookie. The
 * session is acquired before the request. Each outcome releases it once, either in the success
 * listener or in ErrorHandler.fail, and the listener is told of success, or of a status and
 * message on failure.
 */
package uk.co.quarator.iDAuth.session;

import java.util.Collections;
import java.util.Map;

import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;
import uk.co.quarator.iDAuth.token.RefreshToken;

public class RefreshRequest implements TokenRefresher {

    private final TokenProvider tokenProvider;
    private final Requester httpClient;
    private final SessionController session;

    public RefreshRequest(TokenProvider tokenProvider, Requester httpClient, SessionController session) {
        this.tokenProvider = tokenProvider;
        this.httpClient = httpClient;
        this.session = session;
    }

    @Override
    public void refresh(final RefreshToken refreshToken, final RefreshListener listener) {
        // The refresh token travels in a Cookie header named ckns_rtkn, not as a query or body
        // parameter.
        Map<String, String> headers = Collections.singletonMap("Cookie", "ckns_rtkn=" + refreshToken.getToken());
        // Acquired before the request is built and sent; every completion path below must release
        // it exactly once.
        session.acquire();
        Request2 request = RequestBuilder.forUrl(tokenProvider.getRefreshUrl()).withHeaders(headers).build();
        ErrorHandler errorHandler = new ErrorHandler(session, listener);
        httpClient.request(request, new Requester.SuccessListener() {
            @Override
            public void success(Response2 response) {
                // A null listener is allowed; the session is still released.
                if (listener != null) {
                    listener.onSuccess();
                }
                session.release();
            }
        }, errorHandler);
    }

    /**
     * Turns network errors into listener failures and releases the session, so both failure kinds
     * share the single release in fail.
     */
    private static class ErrorHandler implements Requester.ErrorListener {

        private final SessionController session;
        private final RefreshListener listener;

        private ErrorHandler(SessionController session, RefreshListener listener) {
            this.session = session;
            this.listener = listener;
        }

        @Override
        public void error(NetworkError error) {
            // With no HTTP response, the error's own code and message are reported; otherwise the
            // HTTP status code and body are reported.
            if (error.response == null) {
                fail(error.code, error.message);
            } else {
                // The body bytes are decoded with the platform default charset, and a null body
                // becomes an empty string.
                String response = error.response.body != null ? new String(error.response.body) : "";
                fail(error.response.statusCode, response);
            }
        }

        /**
         * The listener is notified before release, and release runs even when the listener is
         * null.
         */
        private void fail(int statusCode, String response) {
            if (listener != null) {
                listener.onFailure(statusCode, response);
            }
            session.release();
        }
    }
}
