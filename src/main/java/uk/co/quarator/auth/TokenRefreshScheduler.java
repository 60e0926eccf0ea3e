/*
 * Runs token expiry checks while the user is signed in and triggers a refresh when the token nears
 * expiry. A UserEvent, construction while signed in, and resume each run one immediate check and
 * start a ten-minute periodic check if none is running; logout and pause cancel the periodic task.
 * Each check asks CachedExpiryChecker with a ten-minute threshold, and when that calls onComplete
 * it starts a refresh whose outcome is ignored.
 */
package uk.co.quarator.auth;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import uk.co.quarator.iDAuth.AuthListener;
import uk.co.quarator.iDAuth.AuthManager;
import uk.co.quarator.iDAuth.events.AuthErrorEvent;
import uk.co.quarator.iDAuth.events.AuthSuccessEvent;
import uk.co.quarator.iDAuth.events.ErrorEvent;
import uk.co.quarator.iDAuth.events.LogoutEvent;
import uk.co.quarator.iDAuth.events.UserEvent;

class TokenRefreshScheduler {

    private ScheduledFuture refreshTask;
    private SignInFlow refresher;
    private SignOutFlow expiryCheck;
    private AuthManager authClient;
    private ScheduledExecutorService executor;

    TokenRefreshScheduler(AuthManager authClient, SignInFlow refresher, ScheduledExecutorService executor) {
        this.authClient = authClient;
        this.executor = executor;
        // The threshold equals the ten-minute period, so the window in which a refresh is
        // triggered is as long as the gap between periodic checks.
        expiryCheck = new CachedExpiryChecker(authClient, TimeUnit.MINUTES.toMillis(10));
        this.refresher = refresher;
        authClient.addListener(new AuthListener() {
            @Override
            public void onEvent(LogoutEvent logoutEvent) {
                cancelRefresh();
            }

            @Override
            public void onEvent(UserEvent userEvent) {
                scheduleRefresh();
            }

            @Override
            public void onEvent(AuthSuccessEvent authSuccessEvent) {
                // ignored
            }

            @Override
            public void onEvent(AuthErrorEvent authErrorEvent) {
                // ignored
            }

            @Override
            public void onEvent(ErrorEvent vagueErrorEvent) {
                // ignored
            }
        });
        if (authClient.isSignedIn()) {
            scheduleRefresh();
        }
    }

    private void checkExpiry() {
        // The expiry checker calls onComplete only when a refresh is needed. Results of the
        // refresh are ignored here.
        expiryCheck.checkExpiry(new SignOutFlow.SignOutCallback() {
            @Override
            public void invoke() {
                // ignored
            }
        }, new SignOutFlow.SignOutListener() {
            @Override
            public void onComplete() {
                refresher.refresh(new SignInFlow.SignInCallback() {
                    @Override
                    public void invoke() {
                        // ignored
                    }
                }, new SignInFlow.ErrorCallback() {
                    @Override
                    public void onError(String message) {
                        // ignored
                    }
                });
            }
        });
    }

    private void scheduleRefresh() {
        // This one-off check is submitted on every call, even when the periodic task already
        // exists.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                checkExpiry();
            }
        });
        if (refreshTask == null) {
            // Only one periodic task is kept, so repeated calls do not stack timers; its first run
            // comes ten minutes after scheduling.
            refreshTask = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    checkExpiry();
                }
            }, 10, 10, TimeUnit.MINUTES);
        }
    }

    private void cancelRefresh() {
        if (refreshTask != null) {
            // Passing true interrupts a check that is running, and clearing the field lets the
            // next scheduleRefresh start a fresh periodic task.
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    void resume() {
        if (authClient.isSignedIn()) {
            scheduleRefresh();
        }
    }

    /**
     * Stops only the periodic task; a one-off check that was already submitted still runs.
     */
    void pause() {
        cancelRefresh();
    }
}
