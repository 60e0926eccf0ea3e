/*
 * Runs a token refresh flow and reports the outcome as events. start hands the refresh token to
 * the refresher. On success, the cookies are scraped into a TokenResponse by the token service,
 * and the results are written to the store. Each terminal path calls tracker.onComplete and posts
 * an AuthSuccessEvent or AuthErrorEvent to the event bus and to the optional listener. The success
 * event is delayed on the scheduler.
 */
package uk.co.quarator.iDAuth.session;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import uk.co.quarator.iDAuth.AuthStateListener;
import uk.co.quarator.iDAuth.ClientConfig;
import uk.co.quarator.iDAuth.EventBusProvider;
import uk.co.quarator.iDAuth.flow.TokenResponse;
import uk.co.quarator.iDAuth.identity.ComscoreId;
import uk.co.quarator.iDAuth.identity.LocalId;
import uk.co.quarator.iDAuth.service.registry.TokenStore;
import uk.co.quarator.iDAuth.service.registry.TokenStoreException;
import uk.co.quarator.iDAuth.token.RefreshToken;
import uk.co.quarator.iDAuth.session2.CookieScraper;
import uk.co.quarator.iDAuth.session2.EventTracker;
import uk.co.quarator.iDAuth.session2.TokenFlow;
import uk.co.quarator.iDAuth.session2.TokenService;
import uk.co.quarator.iDAuth.events.AuthErrorEvent;
import uk.co.quarator.iDAuth.events.AuthSuccessEvent;

public class TokenHandler implements TokenFlow, TokenRefresher.RefreshListener {

    private TokenRefresher refresher;
    private CookieScraper cookieScraper;
    private TokenService tokenService;
    private TokenStore tokenStore;
    private EventTracker tracker;
    private ClientConfig clientConfig;
    /**
     * Set by start and read by every callback; null is allowed and only skips direct delivery.
     */
    private AuthStateListener listener;
    private ScheduledExecutorService scheduler;

    public TokenHandler(
            TokenRefresher tokenRefresher,
            CookieScraper cookieScraper,
            TokenService tokenService,
            TokenStore tokenStore,
            EventTracker tracker,
            ClientConfig clientConfig,
            ScheduledExecutorService scheduledExecutorService) {
        refresher = tokenRefresher;
        this.cookieScraper = cookieScraper;
        this.tokenService = tokenService;
        this.tokenStore = tokenStore;
        this.tracker = tracker;
        this.clientConfig = clientConfig;
        this.scheduler = scheduledExecutorService;
    }

    /**
     * Writes all six entries in one putAll call, under the same key strings that Logout reads
     * back.
     */
    private void storeTokens(final TokenResponse tokenResponse) throws TokenStoreException {
        // An anonymous HashMap subclass whose initializer fills the map; its puts run before
        // putAll.
        HashMap<String, Object> tokens = new HashMap<String, Object>() {{
            put("ACCESS_TOKEN", tokenResponse.accessToken);
            put("ID_TOKEN", tokenResponse.idToken);
            put("USER_CORE", tokenResponse.userCore);
            put("REFRESH_TOKEN", tokenResponse.refreshToken);
            // sessionIds must not be null here, or building the map throws.
            put("COMSCORE_HASHED_USER_ID", new ComscoreId(tokenResponse.sessionIds.comscoreUserId));
            put("LOCAL_HASHED_USER_ID", new LocalId(tokenResponse.sessionIds.localUserId));
        }};
        tokenStore.putAll(tokens);
    }

    /**
     * The listener must be set before refresh, since the refresher may call back into this object.
     */
    public void start(RefreshToken refreshToken, AuthStateListener authStateListener) {
        listener = authStateListener;
        refresher.refresh(refreshToken, this);
    }

    @Override
    public void onSuccess() {
        // Passes this as the flow callback, so the service answers through onScraped or
        // onScrapeFailed.
        Map<String, String> cookies = cookieScraper.getCookies();
        tokenService.scrape(cookies, this);
    }

    @Override
    public void onFailure(int statusCode, String message) {
        // The tracker completes before the event is posted, matching the other terminal paths.
        tracker.onComplete();
        AuthErrorEvent event = new AuthErrorEvent(clientConfig.getClientId(), message, statusCode);
        EventBusProvider.getInstance().post(event);
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    @Override
    public void onScrapeFailed() {
        tracker.onComplete();
        // Scrape failures use the fixed code 1000 and message rather than an HTTP status.
        AuthErrorEvent event = new AuthErrorEvent(clientConfig.getClientId(), "Cookie Scraping Failed", 1000);

        EventBusProvider.getInstance().post(event);
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    @Override
    public void onScraped(TokenResponse tokenResponse) {
        try {
            // If storing throws, the catch below runs and no success event is scheduled.
            storeTokens(tokenResponse);

            tracker.onComplete();
            // The success event is posted about 1000 ms later on a scheduler thread, so listeners
            // are not called on the current thread.
            scheduler.schedule(new Runnable(){
                @Override public void run() {
                    AuthSuccessEvent authSuccessEvent = new AuthSuccessEvent(clientConfig.getClientId());
                    EventBusProvider.getInstance().post(authSuccessEvent);
                    if (listener != null) {
                        listener.onEvent(authSuccessEvent);
                    }
                }
            }, 1000, TimeUnit.MILLISECONDS);
        } catch (TokenStoreException e) {
            // A store failure is tracked, posted to the event bus and sent to the listener, like
            // other failures.
            tracker.onComplete();
            // Uses the same code 1000 as a scrape failure, so the message is what tells these two
            // cases apart.
            AuthErrorEvent event = new AuthErrorEvent(clientConfig.getClientId(), "Unable to write new tokens to store", 1000);
            EventBusProvider.getInstance().post(event);
            if (listener != null) {
                listener.onEvent(event);
            }
        }
    }
}
