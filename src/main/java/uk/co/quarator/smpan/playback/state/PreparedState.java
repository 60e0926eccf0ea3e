/*
 * Represents a waiting state with one real action: setPosition() switches the coordinator to a
 * SeekingState for the given position, whose constructor attaches the player. Every other callback
 * is ignored, including onFatalError and onEnd. start() and pause() register and unregister this
 * object on the event bus under PreparedState.
 */
package uk.co.quarator.smpan.playback.state;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.events.EventBus.Listener;
import uk.co.quarator.events.EventBus.StickyListener;
import uk.co.quarator.smpan.i.state.PlaybackCoordinator;
import uk.co.quarator.smpan.i.state.PlayerState;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.player.error.ErrorDetails;

public final class PreparedState extends PlayerState implements StickyListener<PreparedState> {

    private final EventBus eventBus;
    private PlaybackController player;

    public PreparedState(PlaybackController player, EventBus eventBus) {
        this.player = player;
        this.eventBus = eventBus;
    }

    public PlaybackCoordinator getStateProvider() {
        return player.stateDispatcher;
    }

    @Override
    public void pause() {
        eventBus.unregisterSticky(PreparedState.class);
    }

    @Override
    public void start() {
        eventBus.registerSticky(PreparedState.class, this);
    }

    @Override
    public void onSubscribe(Listener<PreparedState> listener) {
        listener.invoke(this);
    }

    @Override
    public void onFatalError(ErrorDetails errorDetails) {
    }

    @Override
    public void setPosition(Position pos) {
        // StoppedState.resume() installs this state after detaching the player; this switch is the
        // way the player gets attached again.
        getStateProvider().changeState(new SeekingState(player, eventBus, pos));
    }

    @Override
    public void resume() {
    }

    @Override
    public void end() {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPauseRequested() {
    }

    @Override
    public void onBuffer() {
    }

    @Override
    public void onEnd() {
    }
}
