/*
 * Starts at most one auth refresh at a time and hands its outcome to every callback queued while
 * it runs. Before starting, it reads the flag synchronously and fails all queued callbacks at once
 * when the flag is red. A refresh error is reported right away; on a 400 status the service also
 * schedules up to two more refresh attempts in the background, and if the last of those also
 * returns 400 it launches registration. The outcomes of those later attempts never reach
 * callbacks, because the queues were already emptied.
 */
package uk.co.quarator.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import uk.co.quarator.iDAuth.AuthManager;
import uk.co.quarator.iDAuth.AuthStateListener;
import uk.co.quarator.iDAuth.events.AuthErrorEvent;
import uk.co.quarator.iDAuth.events.AuthSuccessEvent;

/**
 * Joins concurrent refresh requests into one refresh. Every waiting caller is told the single
 * outcome.
 */
class TokenRefreshService implements SignInFlow {
    private final List<SignInCallback> successCallbacks = new ArrayList<SignInCallback>();
    private final List<ErrorCallback> failureCallbacks = new ArrayList<ErrorCallback>();
    private final AuthManager authClient;
    private final ScheduledExecutorService scheduler;
    private final long retryDelay;
    private final long refreshDelay;
    private final FlagpoleSource flagpoleSource;
    /**
     * True only between starting authClient.refresh and its first success or error; while it is
     * true, new calls just queue their callbacks.
     */
    private boolean refreshing;
    /**
     * Holds the latest scheduled retry so that a later success or failure can cancel it.
     */
    private ScheduledFuture retryTask;

    /**
     * @param retryDelay   the amount of time to wait before the first retry (in seconds)
     * @param refreshDelay the amount of time to wait before the second retry (in seconds)
     */
    TokenRefreshService(AuthManager authManager, ScheduledExecutorService scheduler, long retryDelay, long refreshDelay, FlagpoleSource flagpoleSource) {
        authClient = authManager;
        this.scheduler = scheduler;
        this.retryDelay = retryDelay;
        this.refreshDelay = refreshDelay;
        this.flagpoleSource = flagpoleSource;
    }

    @Override
    public void refresh(SignInCallback successCallback, ErrorCallback failureCallback) {
        // Callbacks are queued before the check, so a caller that joins a running refresh is
        // notified along with the rest.
        successCallbacks.add(successCallback);
        failureCallbacks.add(failureCallback);
        if (!refreshing) {
            if (isFlagRed()) {
                // A red flag fails synchronously inside this call, and every queued callback, this
                // call's included, is told and dropped.
                notifyFailure("FlagpoleValue is red so not refreshing token");
            } else {
                refreshing = true;
                authClient.refresh(new AuthStateListener() {
                    @Override
                    public void onEvent(AuthErrorEvent authErrorEvent) {
                        // Failure is reported before any retry, so refreshing is already false and
                        // a new refresh call can start a parallel attempt while the retry is
                        // pending; that attempt's outcome then cancels the retry.
                        notifyFailure(authErrorEvent.getMessage());
                        // schedule retry
                        if (authErrorEvent.getStatusCode() == 400) {
                            // With AuthToolkit's delays of 5 and 10 seconds, the first retry runs
                            // 5 seconds after this error, and the second runs 10 seconds after the
                            // first retry fails with 400.
                            retryTask = scheduler.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    authClient.refresh(new AuthStateListener() {
                                        @Override
                                        public void onEvent(AuthErrorEvent authErrorEvent) {
                                            if (authErrorEvent.getStatusCode() == 400) {
                                                retryTask = scheduler.schedule(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        authClient.refresh(new AuthStateListener() {
                                                            @Override
                                                            public void onEvent(final AuthErrorEvent authErrorEvent) {
                                                                if (authErrorEvent.getStatusCode() == 400) {
                                                                    try {
                                                                        // Reached only when the initial attempt and both
                                                                        // retries returned 400.
                                                                        authClient.launchRegistration();
                                                                    } catch (Exception ignored) {
                                                                        // No handling since already tried 3 times
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onEvent(AuthSuccessEvent authSuccessEvent) {
                                                                // Ignore since not relevant
                                                            }
                                                        });
                                                    }
                                                }, refreshDelay, TimeUnit.SECONDS);
                                            }
                                        }

                                        @Override
                                        public void onEvent(AuthSuccessEvent authSuccessEvent) {
                                            // Ignore since not relevant
                                        }
                                    });
                                }
                            }, retryDelay, TimeUnit.SECONDS);
                        }
                    }

                    @Override
                    public void onEvent(AuthSuccessEvent authSuccessEvent) {
                        notifySuccess();
                    }
                });
            }
        }
    }

    private boolean isFlagRed() {
        // Compares with 1, which FlagpoleValue produces for RED; with that source this call blocks
        // the calling thread on a network request.
        return flagpoleSource.fetchFlag() == 1;
    }

    private void notifySuccess() {
        refreshing = false;
        for (SignInCallback callback : successCallbacks) {
            callback.invoke();
        }
        successCallbacks.clear();
        failureCallbacks.clear();
        // Cancelling here stops a retry left from an earlier failure, since the token has just
        // been refreshed.
        cancelRetry();
    }

    private void notifyFailure(String message) {
        refreshing = false;
        for (ErrorCallback callback : failureCallbacks) {
            callback.onError(message);
        }
        failureCallbacks.clear();
        successCallbacks.clear();
        cancelRetry();
    }

    private void cancelRetry() {
        if (retryTask != null) {
            // The field is not cleared, so a later cancel may target a task that has already
            // finished or been cancelled, which has no effect.
            retryTask.cancel(true);
        }
    }
}
