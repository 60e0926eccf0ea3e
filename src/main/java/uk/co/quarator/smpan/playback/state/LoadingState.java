/*
 * Represents the state while media loads. The constructor attaches the player, and the start
 * position is held in a field that seek() may overwrite. When the player reports ready,
 * SeekCommand runs with the latest position. A pause request hands that position back to a new
 * IdleState, and end and fatal-error callbacks go to CompleteCommand and BufferCommand.
 * getSnapshot() never touches the player; it builds a snapshot from the held position alone.
 */
package uk.co.quarator.smpan.playback.state;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.events.EventBus.Listener;
import uk.co.quarator.events.EventBus.StickyListener;
import uk.co.quarator.smpan.events.MediaMetadata;
import uk.co.quarator.smpan.i.state.PlaybackCoordinator;
import uk.co.quarator.smpan.i.state.PlayerState;
import uk.co.quarator.smpan.i.state.command.BufferCommand;
import uk.co.quarator.smpan.i.state.command.CompleteCommand;
import uk.co.quarator.smpan.i.state.command.SeekCommand;
import uk.co.quarator.smpan.playback.ContentTitle;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position2;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.playback.model.Timeline;
import uk.co.quarator.smpan.player.error.ErrorDetails;

public final class LoadingState extends PlayerState implements StickyListener<LoadingState> {

    private PlaybackController player;
    private final EventBus eventBus;
    /**
     * Not final, because seek() replaces it before the player is ready.
     */
    private Position position;

    public LoadingState(final PlaybackController player, final EventBus eventBus, final Position position) {
        this.player = player;
        this.eventBus = eventBus;
        this.position = position;
        // Attaching happens in the constructor, so creating a LoadingState attaches the player as
        // soon as it is built, before any state change.
        this.player.attachPlayer();
    }

    @Override
    public final void onSubscribe(final Listener<LoadingState> listener) {
        listener.invoke(this);
    }

    @Override
    public final void start() {
        eventBus.registerSticky(LoadingState.class, this);
    }

    @Override
    public void resume() {
    }

    @Override
    public final void pause() {
        eventBus.unregisterSticky(LoadingState.class);
    }

    @Override
    public final PlaybackSnapshot getSnapshot() {
        // Built on each call from the current position, so after seek(pos) it reports pos with
        // time and timeline 0.
        return new PlaybackSnapshot(Position2.fromMillis(0), position, Timeline.fromMillis(0), false);
    }

    @Override
    public void end() {
    }

    @Override
    public void onReady() {
        // Uses the latest position, including any value set by seek() after construction.
        new SeekCommand(player, eventBus, position).execute();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPauseRequested() {
        // Passes the current position to IdleState, whose constructor resets the player, so a
        // later onResume() there loads at this position.
        getStateProvider().changeState(new IdleState(player, eventBus, position));
    }

    @Override
    public void onBuffer() {
    }

    @Override
    public void onEnd() {
        new CompleteCommand(player, eventBus).execute();
    }

    @Override
    public void onFatalError(ErrorDetails errorDetails) {
        new BufferCommand(player, eventBus, errorDetails).execute();
    }

    @Override
    public void seek(final Position pos) {
        // Only stores the position; no command runs until onReady(). Example: seek(p1) followed by
        // seek(p2) before ready leaves p2, and onReady() then seeks to p2.
        this.position = pos;
    }

    @Override
    public void setPosition(Position pos) {
    }

    @Override
    public void onError(final ContentTitle title) {
        // The position comes from getSnapshot(), so it is the held position rather than a live
        // player position, and no attached player is needed.
        eventBus.publish(new MediaMetadata(title.getTitle(), getSnapshot().getPosition()));
    }

    public PlaybackCoordinator getStateProvider() {
        return player.stateDispatcher;
    }
}
