/*
 * Publishes a SeekingEvent, then moves the dispatcher into a new SeekingState for the position
 * given at construction. The event goes out before the state change begins, and the position is
 * passed to the new state unchanged.
 */
package uk.co.quarator.smpan.i.state.command;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.eventhandlers.events.SeekingEvent;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.playback.state.SeekingState;

public class ErrorCommand {
    private PlaybackController player;
    private EventBus eventBus;
    private final Position position;

    public ErrorCommand(PlaybackController playbackController, EventBus eventBus, Position position) {
        this.player = playbackController;
        this.eventBus = eventBus;
        this.position = position;
    }

    public void execute() {
        eventBus.publish(new SeekingEvent());
        player.stateDispatcher.changeState(new SeekingState(player, eventBus, position));
    }
}
