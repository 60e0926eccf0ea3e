/*
 * Handles seeking to a fixed target position. The constructor attaches the player and keeps the
 * target, and SeekCommand runs with it once the player is ready. getSnapshot() reports the target
 * with zero time and timeline and never touches the player. A further setPosition() replaces this
 * state with a new SeekingState because the target field is final. resume() publishes a
 * PlaybackEndedEvent; pause requests and end callbacks both run EndCommand, and onResume() runs
 * StartCommand.
 */
package uk.co.quarator.smpan.playback.state;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.events.EventBus.Listener;
import uk.co.quarator.events.EventBus.StickyListener;
import uk.co.quarator.smpan.eventhandlers.PlaybackEndedEvent;
import uk.co.quarator.smpan.i.state.PlaybackCoordinator;
import uk.co.quarator.smpan.i.state.PlayerState;
import uk.co.quarator.smpan.i.state.command.BufferCommand;
import uk.co.quarator.smpan.i.state.command.EndCommand;
import uk.co.quarator.smpan.i.state.command.ProgressCommand;
import uk.co.quarator.smpan.i.state.command.SeekCommand;
import uk.co.quarator.smpan.i.state.command.StartCommand;
import uk.co.quarator.smpan.playback.ContentSession;
import uk.co.quarator.smpan.playback.ContentTitle;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position2;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.playback.model.Timeline;
import uk.co.quarator.smpan.player.error.ErrorDetails;

public final class SeekingState extends PlayerState implements StickyListener<SeekingState> {

    private PlaybackController player;
    private final EventBus eventBus;
    private final Position position;

    public SeekingState(final PlaybackController player, final EventBus eventBus, final Position position) {
        this.player = player;
        this.eventBus = eventBus;
        this.position = position;
        // Each SeekingState built attaches the player, including the one created by setPosition()
        // below.
        this.player.attachPlayer();
    }

    @Override
    public final void onSubscribe(final Listener<SeekingState> listener) {
        listener.invoke(this);
    }

    @Override
    public final void start() {
        eventBus.registerSticky(SeekingState.class, this);

    }

    @Override
    public void resume() {
        // Publishing happens on every resume(), not only the first.
        eventBus.publish(new PlaybackEndedEvent());
    }

    @Override
    public final void pause() {
        eventBus.unregisterSticky(SeekingState.class);
    }

    @Override
    public final PlaybackSnapshot getSnapshot() {
        // Example: for target p, the snapshot holds p with time and timeline 0 and false, whatever
        // the player is doing.
        return new PlaybackSnapshot(Position2.fromMillis(0L), position, Timeline.fromMillis(0L), false);
    }

    @Override
    public void end() {
    }

    @Override
    public void onReady() {
        new SeekCommand(player, eventBus, position).execute();
    }

    @Override
    public void onFatalError(ErrorDetails errorDetails) {
        new BufferCommand(player, eventBus, errorDetails).execute();
    }

    @Override
    public void onError(final ContentTitle title) {
        // The other states publish MediaMetadata; this one publishes a ContentSession built from
        // the title and the target position.
        eventBus.publish(new ContentSession(title.getTitle(), getSnapshot().getPosition()));
    }

    @Override
    public void onStop() {
        new ProgressCommand(player, eventBus).execute();
    }

    @Override
    public void onResume() {
        new StartCommand(player, eventBus).execute();
    }

    @Override
    public void onPauseRequested() {
        // A pause request is handled exactly like the end of playback.
        new EndCommand(player, eventBus).execute();
    }

    @Override
    public void onBuffer() {
    }

    @Override
    public void onEnd() {
        new EndCommand(player, eventBus).execute();
    }

    @Override
    public void setPosition(final Position pos) {
        // Builds a fresh SeekingState for the new position, which attaches the player again; the
        // current target is dropped with this state.
        getStateProvider().changeState(new SeekingState(player, eventBus, pos));
    }

    public PlaybackCoordinator getStateProvider() {
        return player.stateDispatcher;
    }
}
