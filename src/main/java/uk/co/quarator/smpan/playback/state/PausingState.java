/*
 * Handles the state entered with error details. It freezes the player's snapshot at construction
 * and serves that copy from then on. resume() detaches the player from the controller, onResume()
 * runs ResetCommand, and onEnd() runs CompleteCommand. setPosition() switches the coordinator to a
 * SeekingState at the new position, and that state's constructor attaches the player again.
 * start() and pause() register and unregister this object on the event bus under PausingState.
 */
package uk.co.quarator.smpan.playback.state;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.events.EventBus.Listener;
import uk.co.quarator.events.EventBus.StickyListener;
import uk.co.quarator.smpan.i.state.PlaybackCoordinator;
import uk.co.quarator.smpan.i.state.PlayerState;
import uk.co.quarator.smpan.i.state.command.CompleteCommand;
import uk.co.quarator.smpan.i.state.command.ResetCommand;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.player.error.ErrorDetails;

public final class PausingState extends PlayerState implements StickyListener<PausingState> {

    private final PlaybackController player;
    private PlaybackSnapshot playbackState;
    private EventBus eventBus;
    /**
     * Public and final; set once from the constructor argument and never changed here.
     */
    public final ErrorDetails errorDetails;

    public PausingState(final PlaybackController player, final EventBus eventBus, final ErrorDetails errorDetails) {
        this.player = player;
        // Captured once, while the player is still attached, which requires getPlayer() to be
        // non-null here. getSnapshot() returns this same object from then on.
        this.playbackState = player.getPlayer().getSnapshot();
        this.eventBus = eventBus;
        this.errorDetails = errorDetails;
    }

    @Override
    public final void resume() {
        // Detaching comes after the snapshot was captured in the constructor, so getSnapshot()
        // keeps working once the player is gone.
        player.detachPlayer();
    }

    @Override
    public final void onSubscribe(final Listener<PausingState> listener) {
        listener.invoke(this);
    }

    @Override
    public final void start() {
        eventBus.registerSticky(PausingState.class, this);
    }

    @Override
    public void pause() {
        eventBus.unregisterSticky(PausingState.class);
    }

    @Override
    public final PlaybackSnapshot getSnapshot() {
        return playbackState;
    }

    @Override
    public void onFatalError(ErrorDetails errorDetails) {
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
        // ResetCommand is built from the event bus alone, without the controller.
        new ResetCommand(eventBus).execute();
    }

    @Override
    public void onPauseRequested() {
    }

    @Override
    public void onBuffer() {
    }

    @Override
    public void onEnd() {
        new CompleteCommand(player, eventBus).execute();
    }

    @Override
    public void setPosition(final Position pos) {
        // SeekingState's constructor calls attachPlayer(), so the player detached by resume() is
        // attached again when this seek state is built.
        getStateProvider().changeState(new SeekingState(player, eventBus, pos));
    }

    public PlaybackCoordinator getStateProvider() {
        return player.stateDispatcher;
    }
}
