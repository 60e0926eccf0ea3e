/*
 * Represents a state that holds a separate Player as its media source. resume() stops that source
 * and clears the controller's stored snapshot. Only setPosition() and onEnd() act from here:
 * setPosition() switches the coordinator to a SeekingState at the given position, and onEnd() runs
 * CompleteCommand. All other callbacks are ignored. start() and pause() register and unregister
 * this object on the event bus under StartingState.
 */
package uk.co.quarator.smpan.playback.state;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.events.EventBus.Listener;
import uk.co.quarator.events.EventBus.StickyListener;
import uk.co.quarator.smpan.i.state.PlaybackCoordinator;
import uk.co.quarator.smpan.i.state.PlayerState;
import uk.co.quarator.smpan.i.state.command.CompleteCommand;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.playback.control.Player;
import uk.co.quarator.smpan.player.error.ErrorDetails;

public final class StartingState extends PlayerState implements StickyListener<StartingState> {

    private final PlaybackController player;
    private final EventBus eventBus;
    private Player mediaSource;

    public StartingState(final PlaybackController player, final Player mediaSource, final EventBus eventBus) {
        this.player = player;
        this.eventBus = eventBus;
        this.mediaSource = mediaSource;
    }

    @Override
    public final void onSubscribe(final Listener<StartingState> listener) {
        listener.invoke(this);
    }

    @Override
    public final void start() {
        eventBus.registerSticky(StartingState.class, this);
    }

    @Override
    public final void resume() {
        // Stops the Player passed to the constructor, which need not be the controller's attached
        // player, and only then clears the controller's snapshot.
        mediaSource.stop();
        player.clearSnapshot();
    }

    @Override
    public final void pause() {
        eventBus.unregisterSticky(StartingState.class);
    }

    @Override
    public void onFatalError(ErrorDetails errorDetails) {
    }

    @Override
    public void setPosition(final Position pos) {
        // SeekingState's constructor attaches the player as part of this switch.
        getStateProvider().changeState(new SeekingState(player, eventBus, pos));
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
        new CompleteCommand(player, eventBus).execute();
    }

    public PlaybackCoordinator getStateProvider() {
        return player.stateDispatcher;
    }
}
