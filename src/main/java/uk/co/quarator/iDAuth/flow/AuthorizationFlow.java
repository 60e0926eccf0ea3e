/*
 * Drives one sign-in attempt. start hands the view and config to the Authenticator, and cookies
 * from a successful login go to the TokenService. Scraped tokens are saved to the TokenStore, then
 * the EventTracker is told the attempt is complete. One second later a UserEvent is posted and the
 * view is told of success. Every failure ends in onError(AuthException), which also signals
 * completion, posts an ErrorEvent and calls view.onFailure.
 */
package uk.co.quarator.iDAuth.flow;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import uk.co.quarator.iDAuth.AuthDetails;
import uk.co.quarator.iDAuth.AuthException;
import uk.co.quarator.iDAuth.EventBusProvider;
import uk.co.quarator.iDAuth.android.AuthorizationView;
import uk.co.quarator.iDAuth.callbacks.ErrorCallback;
import uk.co.quarator.iDAuth.identity.ComscoreId;
import uk.co.quarator.iDAuth.identity.LocalId;
import uk.co.quarator.iDAuth.login.Authenticator;
import uk.co.quarator.iDAuth.service.registry.TokenStore;
import uk.co.quarator.iDAuth.service.registry.TokenStoreException;
import uk.co.quarator.iDAuth.events.ErrorEvent;
import uk.co.quarator.iDAuth.events.UserEvent;
import uk.co.quarator.iDAuth.session2.EventTracker;
import uk.co.quarator.iDAuth.session2.TokenFlow;
import uk.co.quarator.iDAuth.session2.TokenService;

public final class AuthorizationFlow implements ErrorCallback, Authenticator.ResultListener {

    private final AuthorizationView view;
    private final AuthDetails config;
    private final Authenticator provider;
    private final TokenStore tokenStore;
    private final EventTracker completion;
    private final TokenService scraper;
    private final ScheduledExecutorService scheduler;

    public AuthorizationFlow(AuthorizationView view,
                             AuthDetails config,
                             Authenticator provider,
                             TokenStore tokenStore,
                             EventTracker tracker,
                             TokenService scraper,
                             ScheduledExecutorService scheduler) {
        this.view = view;
        this.config = config;
        this.provider = provider;
        this.tokenStore = tokenStore;
        this.completion = tracker;
        this.scraper = scraper;
        this.scheduler = scheduler;
    }

    public void start() {
        // This object is passed in both listener positions, so provider errors and results both
        // return here.
        provider.authenticate(view, config, this, this);
    }

    @Override
    public void onError(AuthException ex) {
        // Completion is signalled on failure too, so the tracker runs after every outcome, not
        // only after success.
        completion.onComplete();
        EventBusProvider.getInstance().post(new ErrorEvent(config.getDisplayName(), ex.getMessage()));
        view.onFailure();
    }

    @Override
    public void onSuccess(Map<String, String> cookies) {
        // The anonymous TokenFlow sends scrape results back into this instance: tokens go to
        // storeTokens and a failed scrape takes the shared error path.
        TokenFlow flow = new TokenFlow() {
            @Override
            public void onScraped(TokenResponse tokens) {
                storeTokens(tokens);
            }
            @Override
            public void onScrapeFailed() {
                onError(new AuthException("Failed scraping cookies", new Exception("Scraper Failure")));
            }
        };

        scraper.scrape(cookies, flow);
    }

    @Override
    public void onError(Exception error) {
        // Provider exceptions are wrapped so they reach the same handler as scrape and storage
        // failures.
        onError(new AuthException("Authentication provider failed", error));
    }

    private void storeTokens(final TokenResponse tokenResponse) {
        try {
            // These keys name what is stored; each value comes straight from the scraped response,
            // and the two hashed ids wrap the SessionIds fields.
            Map<String, Object> tokens = new HashMap<String, Object>() {{
                put("ACCESS_TOKEN", tokenResponse.accessToken);
                put("USER_CORE", tokenResponse.userCore);
                put("REFRESH_TOKEN", tokenResponse.refreshToken);
                put("ID_TOKEN", tokenResponse.idToken);
                put("COMSCORE_HASHED_USER_ID", new ComscoreId(tokenResponse.sessionIds.comscoreUserId));
                put("LOCAL_HASHED_USER_ID", new LocalId(tokenResponse.sessionIds.localUserId));
            }};

            // Tokens are stored before completion is signalled. If putAll throws, onComplete is
            // skipped here and is called by onError instead.
            tokenStore.putAll(tokens);
            completion.onComplete();
            // The event post and view.onSuccess run on the scheduler's thread 1000 ms later, not
            // on the caller's thread.
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    EventBusProvider.getInstance().post(new UserEvent(config.getDisplayName()));
                    view.onSuccess();
                }
            }, 1000, TimeUnit.MILLISECONDS);
        } catch (TokenStoreException ex) {
            onError(new AuthException("Token storage failed", ex));
        }
    }

}
