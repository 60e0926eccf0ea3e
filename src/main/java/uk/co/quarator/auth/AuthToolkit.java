/*
 * Static entry point that wires the auth stack once per process and then hands out its pieces.
 * initialise builds the auth manager, the flag source, the state publisher, the refresh service,
 * the scheduler and the signing client factory, all sharing one scheduled executor; getAuthClient,
 * createHttpClient and observe throw until that has happened. A non-null authClient is the only
 * marker of initialisation, checked both to reject a second initialise and to guard the accessors.
 * The foreground timer's listeners pause the refresh schedule, and on expiry they request the flag
 * again and resume it.
 */
package uk.co.quarator.auth;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import uk.co.quarator.session.tracking.TrackingApi;
import uk.co.quarator.http.Requester;
import uk.co.quarator.http.client.okhttp.OkHttpClientBuilder;
import uk.co.quarator.iDAuth.AuthManager;
import uk.co.quarator.iDAuth.AuthManagerFactory;
import uk.co.quarator.iDAuth.ClientConfig;
import uk.co.quarator.iDAuth.android.ActivityTarget;
import uk.co.quarator.iDAuth.android.DefaultAuthClientFactory;

public class AuthToolkit {

    private static AuthManager authClient;
    private static AuthStatePublisher authStateMonitor;
    private static AuthManagerFactory authFactory;
    private static Requester httpClient;
    private static TrackingApi stateObservable;
    private static AuthHttpClientFactory clientFactory;
    private static TokenRefreshScheduler scheduler;
    private static ForegroundRefreshTimer lifecycle;
    private static FlagpoleValue flagpoleValue;


    public static void initialise(Context context, ActivityTarget target, String callback, ClientConfig clientConfig) {
        // One raw OkHttp-built client serves both the default auth manager factory and, through
        // the overload, the flag request.
        Requester httpClient = new OkHttpClientBuilder(context).build();
        initialise(new ForegroundRefreshTimer(context), target, callback, clientConfig, new DefaultAuthClientFactory(context, httpClient), new WallClock(), new SharedPrefsRefreshTimeStorage(context), httpClient, new MainThreadDispatcher(), Executors.newSingleThreadScheduledExecutor());
    }

    /**
     * Takes every collaborator as a parameter, so callers in this package can substitute their own
     * clock, storage, dispatcher or executor.
     */
    static void initialise(ForegroundRefreshTimer refreshTimer, ActivityTarget target, String callback, ClientConfig clientConfig, AuthManagerFactory authFactory, Clock clock, RefreshTimeStorage refreshStorage, Requester httpClient, Dispatcher dispatcher, ScheduledExecutorService executor) {
        if (authClient != null) {
            throw new AlreadyInitialisedException();
        }
        AuthToolkit.httpClient = httpClient;
        String flagpoleUrl = clientConfig.getSource();
        flagpoleValue = new FlagpoleValue(AuthToolkit.httpClient, flagpoleUrl);
        // Starts an asynchronous flag fetch right away instead of waiting for the first timer
        // expiry.
        flagpoleValue.refresh();
        lifecycle = refreshTimer;
        AuthToolkit.authFactory = authFactory;
        authClient = AuthToolkit.authFactory.create(clientConfig, target, callback, flagpoleValue);
        // The provider reads the static stateObservable at call time, so the tracker that observe
        // sets later receives updates, and pushes made before then are skipped.
        authStateMonitor = new AuthStatePublisher(authClient, clock, new AuthStatePublisher.AuthStateListenerProvider() {
            @Override
            public TrackingApi provide() {
                return stateObservable;
            }
        }, refreshStorage);
        authClient.addListener(authStateMonitor);
        // retry delays in seconds
        SignInFlow refresher = new TokenRefreshService(authClient, executor, 5L, 10L, flagpoleValue);
        // The failure handler here and the scheduler below share the one refresh service, so a 401
        // retry and a periodic refresh that overlap can join into a single refresh.
        AuthRequester authHandler = new TokenRefreshHandler(refresher);
        AuthCheck policy = new HttpsOnlyPolicy();
        AuthToolkit.clientFactory = new AuthHttpClientFactory(authClient, policy, authHandler, dispatcher, executor);
        scheduler = new TokenRefreshScheduler(authClient, refresher, executor);
        // The flag refetch is only requested here, since refresh is asynchronous, and resume
        // schedules checks only while signed in.
        lifecycle.setExpiryListener(new ForegroundRefreshTimer.ExpiryListener() {
            @Override
            public void onExpired() {
                flagpoleValue.refresh();
                scheduler.resume();
            }
        });
        lifecycle.setRefreshListener(new ForegroundRefreshTimer.RefreshListener() {
            @Override
            public void onRefresh() {
                scheduler.pause();
            }
        });
    }


    /**
     * Accessor for the AuthClient being managed by AuthToolkit.
     *
     * @return the current instance of AuthClient
     */
    public static AuthManager getAuthClient() {
        ensureInitialised();
        return authClient;
    }

    /**
     * Constructor for an HTTP client which handles authentication and only allows HTTPS requests. These behaviours are
     * provided as decorators to the raw httpClient, which actually makes the request.
     *
     * @param httpClient the low-level implementation of {@link uk.co.quarator.http.Requester}
     * @return an {@link AuthHttpClient}
     * @see AuthHttpClient
     * @see AuthHttpClientFactory
     */
    public static Requester createHttpClient(Requester httpClient) {
        ensureInitialised();
        return clientFactory.create(httpClient);
    }

    /**
     * Creates a {@link TrackingApi} from the given {@link StateObservableFactory}, which is then notified of user state changes.
     *
     * @param stateObservableFactory factory creating the {@link TrackingApi} from the current user state
     * @return the created {@link TrackingApi}
     */
    public static TrackingApi observe(StateObservableFactory stateObservableFactory) {
        ensureInitialised();
        // Builds the tracker from the current state and stores it in the single static slot; a
        // later call replaces it, so only the newest tracker gets updates.
        AuthToolkit.stateObservable = stateObservableFactory.create(authStateMonitor.currentState());
        return stateObservable;
    }

    private static void ensureInitialised() {
        if (authClient == null) {
            throw new NotInitialisedException();
        }
    }

    static class NotInitialisedException extends RuntimeException {
        NotInitialisedException() {
            super("AuthToolkit must be initialised first.");
        }
    }

    static class AlreadyInitialisedException extends RuntimeException {
        AlreadyInitialisedException() {
            super("AuthToolkit can only be initialised once. Use 'getAuthManager' instead.");
        }
    }

}
