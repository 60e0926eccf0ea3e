package uk.co.quarator.auth;

import java.util.concurrent.Executor;

import uk.co.quarator.http.Requester;
import uk.co.quarator.iDAuth.AuthManager;

/**
 * Factory component to create typical implementation of {@link AuthHttpClient}
 */
class AuthHttpClientFactory {

    private final AuthManager authClient;
    private final AuthCheck policy;
    private final AuthRequester refreshHandler;
    private final Dispatcher dispatcher;
    private final Executor executor;

    /**
     * @param authClient     authClient instance for generating request signatures
     * @param policy         implementation of {@link AuthCheck} which determines whether the given request is allowed
     * @param refreshHandler implementation of {@link AuthRequester} which handles requests which have failed, refreshing
     *                       the token on {@code statusCode 401}
     * @param dispatcher     implementation of {@link Dispatcher} to call back to the method which spawned the thread
     * @param executor       any threading policy can be used to execute the HTTP requests
     * @see AuthHttpClient
     */
    AuthHttpClientFactory(AuthManager authClient, AuthCheck policy, AuthRequester refreshHandler, Dispatcher dispatcher, Executor executor) {
        this.authClient = authClient;
        this.policy = policy;
        this.refreshHandler = refreshHandler;
        this.dispatcher = dispatcher;
        this.executor = executor;
    }

    /**
     * @param delegate client implementation to which the signed requests will be passed
     * @return an instance of AuthHttpClient created using the given components
     * @see AuthHttpClient#AuthHttpClient(Requester, AuthManager, AuthRequester, AuthCheck, Dispatcher, Executor)
     */
    AuthHttpClient create(Requester delegate) {
        return new AuthHttpClient(delegate, authClient, refreshHandler, policy, dispatcher, executor);
    }
}
