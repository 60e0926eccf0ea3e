/*
 * Turns sign-in events into Session snapshots for a tracker. Success and user events stamp the
 * current clock time into both a field and persistent storage, then push the state; logout pushes
 * it without a new stamp, and error events do nothing. The tracker is looked up through the
 * provider on each push, so it may be created after this publisher, and pushes are skipped while
 * it is null.
 */
package uk.co.quarator.auth;

import java.util.Date;

import uk.co.quarator.echo.Session;
import uk.co.quarator.session.tracking.TrackingApi;
import uk.co.quarator.iDAuth.AuthListener;
import uk.co.quarator.iDAuth.AuthManager;
import uk.co.quarator.iDAuth.AuthUser;
import uk.co.quarator.iDAuth.NotAuthorisedException;
import uk.co.quarator.iDAuth.events.AuthErrorEvent;
import uk.co.quarator.iDAuth.events.AuthSuccessEvent;
import uk.co.quarator.iDAuth.events.ErrorEvent;
import uk.co.quarator.iDAuth.events.LogoutEvent;
import uk.co.quarator.iDAuth.events.UserEvent;

class AuthStatePublisher implements AuthListener {

    interface AuthStateListenerProvider {
        TrackingApi provide();
    }

    private final AuthManager authClient;
    private final Clock clock;
    private long lastTimestamp;
    private final RefreshTimeStorage store;
    private final AuthStateListenerProvider provider;


    AuthStatePublisher(AuthManager authClient, Clock clock, AuthStateListenerProvider provider, RefreshTimeStorage store) {
        this.authClient = authClient;
        this.clock = clock;
        this.provider = provider;
        // Seeds the time from storage so a date is available before any event arrives in this
        // process.
        lastTimestamp = store.getRefreshTime();
        this.store = store;
    }

    /**
     * The stored time is reported only while signed in, and the getComscoreId value only for core
     * users; if the user lookup fails, that id stays null but the session is still built.
     */
    public Session currentState() {
        boolean signedIn = authClient.isSignedIn();
        Date date = signedIn ? new Date(lastTimestamp) : null;
        String comScoreId = null;
        if (signedIn) {
            try {
                AuthUser user = authClient.getAuthUser();
                if (user.isCoreUser()) {
                    comScoreId = user.getComscoreId();
                }
            } catch (NotAuthorisedException e) {
                e.printStackTrace();
            }
        }
        return new Session(signedIn, comScoreId, date);
    }


    @Override
    public void onEvent(LogoutEvent logoutEvent) {
        notifyListeners();
    }

    private void notifyListeners() {
        final TrackingApi observable = provider.provide();
        if (observable != null) {
            observable.update(currentState());
        }
    }

    @Override
    public void onEvent(AuthSuccessEvent authSuccessEvent) {
        refreshTimestamp();
        notifyListeners();
    }

    @Override
    public void onEvent(UserEvent userEvent) {
        refreshTimestamp();
        notifyListeners();
    }

    /**
     * Runs before notifyListeners in both callers, so the pushed Session already carries the new
     * time.
     */
    private void refreshTimestamp() {
        lastTimestamp = clock.now();
        store.setRefreshTime(lastTimestamp);
    }

    @Override
    public void onEvent(AuthErrorEvent authErrorEvent) {
        // ignored
    }

    @Override
    public void onEvent(ErrorEvent vagueErrorEvent) {
        // ignored
    }
}
