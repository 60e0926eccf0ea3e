/*
 * Handles callbacks while the controller's player is attached and running. Each player callback
 * goes to a new command object built with the controller and the event bus, and snapshot reads go
 * straight to the live player. start() and pause() register and unregister this object on the
 * event bus under ActiveState, and onSubscribe() hands this state to each listener it is given.
 * resume(), end(), onResume() and onBuffer() do nothing here.
 */
package uk.co.quarator.smpan.playback.state;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.events.EventBus.Listener;
import uk.co.quarator.events.EventBus.StickyListener;
import uk.co.quarator.smpan.events.MediaMetadata;
import uk.co.quarator.smpan.i.state.PlayerState;
import uk.co.quarator.smpan.i.state.command.BufferCommand;
import uk.co.quarator.smpan.i.state.command.CompleteCommand;
import uk.co.quarator.smpan.i.state.command.ErrorCommand;
import uk.co.quarator.smpan.i.state.command.ProgressCommand;
import uk.co.quarator.smpan.i.state.command.ReadyCommand;
import uk.co.quarator.smpan.i.state.command.SeekToCommand;
import uk.co.quarator.smpan.i.state.command.StopCommand;
import uk.co.quarator.smpan.playback.ContentTitle;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.player.error.ErrorDetails;

public final class ActiveState extends PlayerState implements StickyListener<ActiveState> {

    private PlaybackController player;
    private final EventBus eventBus;

    public ActiveState(final PlaybackController player, final EventBus eventBus) {
        this.player = player;
        this.eventBus = eventBus;
    }

    @Override
    public final void onSubscribe(final Listener<ActiveState> listener) {
        // The listener gets this state object itself, so a subscriber can call back into the
        // current state directly.
        listener.invoke(this);
    }

    @Override
    public final void start() {
        eventBus.registerSticky(ActiveState.class, this);
    }

    @Override
    public final void pause() {
        eventBus.unregisterSticky(ActiveState.class);
    }

    @Override
    public final PlaybackSnapshot getSnapshot() {
        // Reads through getPlayer() on every call with no null check, so a player must be
        // attached; onPauseRequested() and onError() depend on this too.
        return player.getPlayer().getSnapshot();
    }

    @Override
    public void resume() {
    }

    @Override
    public void onReady() {
        // A fresh command is built for each event, so no command state carries over from one
        // callback to the next.
        new ReadyCommand(player, eventBus).execute();
    }

    @Override
    public void onFatalError(ErrorDetails errorDetails) {
        new BufferCommand(player, eventBus, errorDetails).execute();
    }

    @Override
    public void end() {
    }

    @Override
    public void onStop() {
        new ProgressCommand(player, eventBus).execute();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPauseRequested() {
        // The stop command receives the position read from the live snapshot at the moment the
        // pause is requested.
        new StopCommand(player, eventBus, getSnapshot().getPosition()).execute();
    }

    @Override
    public void onBuffer() {
    }

    @Override
    public void onEnd() {
        new CompleteCommand(player, eventBus).execute();
    }

    @Override
    public void seek(final Position position) {
        // seek() calls seekTo() instead of execute(), and SeekToCommand takes the event bus before
        // the controller, unlike the other commands here.
        new SeekToCommand(eventBus, player).seekTo(position);
    }

    @Override
    public void setPosition(Position pos) {
        // setPosition() runs ErrorCommand with the given position, while seek() goes through
        // SeekToCommand; the two position paths are separate.
        new ErrorCommand(player, eventBus, pos).execute();
    }

    @Override
    public void onError(final ContentTitle title) {
        // The title is paired with the live position from getSnapshot(), which requires an attached
        // player.
        eventBus.publish(new MediaMetadata(title.getTitle(), getSnapshot().getPosition()));
    }
}
