/*
 * Turns PlaybackState changes into ViewState renders and keeps the loading indicator on screen for
 * at least timeoutMillis. Entering LOADING stamps an expiry time from the Clock. A later move to
 * NOTHING or TIME_REMAINING before that expiry is deferred through the Scheduler, whose callback
 * must call refresh to publish the state held at that moment. Every state change cancels any
 * pending deferred update.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac.a;

public final class PlaybackStatePresenter {
    private final StateView view;
    private PlaybackState state = PlaybackState.NOTHING;
    private final Scheduler scheduler;
    private final Clock clock;
    private long timeoutMillis = 500;
    private long expiryTime;

    public PlaybackStatePresenter(StateView view, Scheduler scheduler, Clock clock) {
        this.scheduler = scheduler;
        this.clock = clock;
        this.view = view;
    }

    public void setState(PlaybackState state) {
        if (this.state != state) {
            // Cancelling here means a deferred update fires only if no other change arrived in
            // between.
            scheduler.cancel();
            dispatchState(state);
            // This is assigned after dispatch so that handleTransition still sees the previous
            // state.
            this.state = state;
        }
    }

    private void dispatchState(PlaybackState state) {
        switch (state) {
            case EXPIRED:
                notifyView(ViewState.EXPIRED);
                break;
            case LOADING:
                startTimeout();
                notifyView(ViewState.LOADING);
                break;
            case SEEKING:
                notifyView(ViewState.SEEKING);
                break;
            case TIME_REMAINING:
            case NOTHING:
                handleTransition(state);
                break;
        }
    }

    public void refresh() {
        // publishState ignores other states, so refresh renders nothing while the state is
        // EXPIRED, SEEKING or LOADING.
        publishState(state);
    }

    private void notifyView(ViewState viewState) {
        view.render(viewState);
    }

    private void startTimeout() {
        expiryTime = clock.now() + timeoutMillis;
    }

    // Leaving LOADING before the timeout has run out delays the update until it has.
    private void handleTransition(PlaybackState state) {
        if (this.state == PlaybackState.LOADING) {
            // Example: entering LOADING at 1000 sets the expiry to 1500; leaving at 1200 gives a
            // delay of 300, so the update is scheduled 300 ms out.
            long delay = expiryTime - clock.now();
            if (delay <= 0L) {
                publishState(state);
            } else {
                scheduleUpdate(delay);
            }
        } else {
            publishState(state);
        }
    }

    private void scheduleUpdate(long delay) {
        scheduler.schedule(delay);
    }

    private void publishState(PlaybackState state) {
        switch (state) {
            case NOTHING:
                notifyView(ViewState.NOTHING);
                break;
            case TIME_REMAINING:
                notifyView(ViewState.TIME_REMAINING);
                break;
        }
    }

    public interface Clock {
        long now();
    }

    public interface Scheduler {
        void cancel();

        void schedule(long delay);
    }
}
