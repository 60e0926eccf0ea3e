package uk.co.quarator.auth;

import java.util.concurrent.Executor;

import uk.co.quarator.http.Cancellable;
import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.iDAuth.AuthManager;
import uk.co.quarator.iDAuth.NotAuthorisedException;

/**
 * {@link AuthHttpClient} takes calls to {@link AuthHttpClient#request(Request2, SuccessListener, ErrorListener)}, checks the {@link AuthCheck} instance
 * to see if these are allowed, sends the signed request via the delegate {@link Requester} instance, and hands failed
 * requests to the provided {@link AuthRequester} instance, which may refresh the token and retry.
 * <p/>
 * Likewise, successful responses are received from the delegate {@link Requester}, passed through the {@link AuthRequester}
 * (which is in charge of auth-specific logic), and then the ultimate {@link Requester.SuccessListener} is executed.
 *
 * @see AuthCheck
 * @see AuthRequester
 */
class AuthHttpClient implements Requester {
    private final Requester delegate;
    private final AuthManager authClient;
    private final AuthRequester refreshHandler;
    private final AuthCheck policy;
    private final Executor executor;
    private final Dispatcher dispatcher;

    /**
     * Constructs an HTTP client which can be used to make signed requests
     *
     * @param delegate       implementation of {@link Requester} which handles the raw network requests (this will be called with signed requests)
     * @param authClient     authClient instance for generating request signatures
     * @param refreshHandler implementation of {@link AuthRequester} which handles requests which have failed, refreshing
     *                       the token on {@code statusCode 401}
     * @param policy         implementation of {@link AuthCheck} which determines whether the given request is allowed
     * @param dispatcher     implementation of {@link Dispatcher} to call back to the method which spawned the thread
     * @param executor       any threading policy can be used to execute the HTTP requests
     * @see AuthRequester
     * @see TokenRefreshHandler
     */
    AuthHttpClient(Requester delegate, AuthManager authClient, AuthRequester refreshHandler, AuthCheck policy, Dispatcher dispatcher, Executor executor) {
        this.delegate = delegate;
        this.authClient = authClient;
        this.refreshHandler = refreshHandler;
        this.policy = policy;
        this.executor = executor;
        this.dispatcher = dispatcher;
    }

    /**
     * Rejected and unsigned requests report through errorListener and return null rather than a
     * Cancellable.
     */
    @Override
    public Cancellable request(final Request2 request, final SuccessListener successListener, final ErrorListener errorListener) {
        if (!policy.isValid(request)) {
            errorListener.error(new NetworkError(2000, "AuthHTTPClient does not allow unsecure HTTP requests"));
            return null;
        }
        final CancellableRequest cancellable = new CancellableRequest();
        RequestSigner signer = new RequestSigner();
        final Request2 signedRequest;
        try {
            // Signing needs current auth headers; with no signed-in user the request is never sent
            // and fails with code 2002.
            signedRequest = signer.sign(request, authClient.getAuthHeaders());
        } catch (NotAuthorisedException e) {
            errorListener.error(new NetworkError(2002, e.getMessage()));
            return null;
        }

        ErrorListener onError = new ErrorListener() {

            // Every delegate failure goes to the refresh handler on the executor; prepare runs
            // first, so a handler exists on this thread before anything is posted.
            @Override
            public void error(final NetworkError networkError) {
                dispatcher.prepare();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        refreshHandler.handleFailure(request, networkError.response, new AuthRequester.RequestListener() {
                            @Override
                            public void onSuccess() {
                                // After a successful refresh the original unsigned request goes
                                // back through request(), so it is signed again with the new
                                // headers. The new Cancellable replaces the old one so cancel
                                // still reaches the retry.
                                cancellable.setDelegate(AuthHttpClient.this.request(request, successListener, errorListener));
                            }

                            @Override
                            public void onError(int reason) {
                                dispatcher.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // When the refresh is refused or fails, the original
                                        // network error is delivered on the dispatcher's thread.
                                        errorListener.error(networkError);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        };
        SuccessListener onSuccess = new SuccessListener() {
            @Override
            public void success(Response2 response) {
                // Lets the refresh handler clear its record of a retried request before the caller
                // sees the response.
                refreshHandler.handleSuccess(request, response);
                successListener.success(response);
            }
        };
        cancellable.setDelegate(delegate.request(signedRequest, onSuccess, onError));
        return cancellable;
    }

}
