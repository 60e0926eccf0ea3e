package uk.co.quarator.smpan.i.state;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.playback.ContentTitle;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.playback.state.PreparedState;
import uk.co.quarator.smpan.player.error.ErrorDetails;

/**
 * Forwards each call to the current PlayerState and owns transitions between states. The state is
 * null until open is called.
 */
public class PlaybackCoordinator {
    private final EventBus eventBus;
    private PlayerState state;

    /**
     * @param eventBus event service used to broadcast events on
     */
    public PlaybackCoordinator(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * Sets the prepared state directly, without publishing a transition
     */
    public void attach(PlaybackController playbackController, EventBus eventBus) {
        // The state gets the bus passed here, while transitions are published on the bus given to
        // the constructor.
        state = new PreparedState(playbackController, eventBus);
        // Runs the same entry hooks as changeState, but publishes nothing.
        state.start();
        state.resume();
    }

    public void onReady() {
        state.onReady();
    }

    public void play() {
        state.onResume();
    }

    public void pause() {
        state.onPauseRequested();
    }

    public void onBuffering() {
        state.onBuffer();
    }

    public void onEnded() {
        state.onEnd();
    }

    public void stop() {
        state.onStop();
    }

    public void dispatch(ErrorDetails errorDetails) {
        state.onFatalError(errorDetails);
    }
    public void updatePosition(Position position) {
        state.setPosition(position);
    }

    public void seekTo(Position position) {
        state.seek(position);
    }



    /**
     * Leaves the current state, enters the given one and publishes the transition;
     * the new state itself is published only when its class differs from the old one.
     */
    public final void changeState(PlayerState playerState) {
        // Built before the swap, so the outgoing state is recorded as from.
        StateTransition transition = new StateTransition(playerState, state);
        // The old state's end and pause hooks run before the field is replaced.
        state.end();
        state.pause();
        state = playerState;
        state.start();
        eventBus.publish(transition);

        // Re-entering the same state class publishes only the transition, not the state.
        if (transition.hasChanged()) {
            eventBus.publish(state);
        }
        // resume runs last, after listeners have received the transition and any new state.
        state.resume();
    }

    public void onError(ContentTitle title) {
        state.onError(title);
    }

    public PlaybackSnapshot getStatus() {
        return state.getSnapshot();
    }

    @Override
    public String toString() {
        // Gives the simple class name of the current state, e.g. "PreparedState".
        return state.getClass().getSimpleName();
    }

}
