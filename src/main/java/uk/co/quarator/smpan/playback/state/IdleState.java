/*
 * Represents the state with no playback running. Building it resets the controller's player and
 * keeps the position to restart from, and getSnapshot() returns an empty snapshot without asking
 * the player. onResume() is the only player callback that acts: it marks the controller active,
 * switches the coordinator to a LoadingState carrying the kept position, and then refreshes the
 * controller. start() and pause() register and unregister this object on the event bus under
 * IdleState.
 */
package uk.co.quarator.smpan.playback.state;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.events.EventBus.Listener;
import uk.co.quarator.events.EventBus.StickyListener;
import uk.co.quarator.smpan.i.state.PlaybackCoordinator;
import uk.co.quarator.smpan.i.state.PlayerState;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.player.error.ErrorDetails;

public final class IdleState extends PlayerState implements StickyListener<IdleState> {

    private final PlaybackController player;
    private final EventBus eventBus;
    private final Position position;

    public IdleState(final PlaybackController player, final EventBus eventBus, final Position position) {
        this.player = player;
        this.eventBus = eventBus;
        this.position = position;
        // This runs at construction, so creating an IdleState resets the player even before
        // changeState() installs it, and getPlayer() must be non-null at that point.
        player.getPlayer().reset();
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
    public void onFatalError(ErrorDetails errorDetails) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
        player.active = true;
        // The LoadingState is built, and its constructor attaches the player, before changeState()
        // runs. refresh() comes last.
        getStateProvider().changeState(new LoadingState(player, eventBus, position));
        player.refresh();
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

    @Override
    public void setPosition(Position pos) {
    }

    @Override
    public final PlaybackSnapshot getSnapshot() {
        // The snapshot is always empty here, whatever the player last reported.
        return PlaybackSnapshot.empty();
    }

    @Override
    public final void onSubscribe(final Listener<IdleState> listener) {
        listener.invoke(this);
    }

    @Override
    public final void pause() {
        eventBus.unregisterSticky(IdleState.class);
    }

    @Override
    public final void start() {
        eventBus.registerSticky(IdleState.class, this);
    }

    public PlaybackCoordinator getStateProvider() {
        return player.stateDispatcher;
    }
}
