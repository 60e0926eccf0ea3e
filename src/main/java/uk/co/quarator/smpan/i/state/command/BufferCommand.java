/*
 * Moves the controller's state dispatcher into a new PausingState, passing on the controller,
 * event bus and error details captured at construction. execute does nothing else, so each call
 * creates a fresh PausingState.
 */
package uk.co.quarator.smpan.i.state.command;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.player.error.ErrorDetails;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.state.PausingState;

public final class BufferCommand {
    private final ErrorDetails source;
    private PlaybackController player;
    private EventBus eventBus;

    public BufferCommand(PlaybackController playbackController, EventBus eventBus, ErrorDetails source) {
        this.player = playbackController;
        this.eventBus = eventBus;
        this.source = source;
    }

    public void execute() {
        player.stateDispatcher.changeState(new PausingState(player, eventBus, source));
    }
}
