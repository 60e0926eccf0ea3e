/*
 * Switches the dispatcher to a new StartingState built from the controller, its underlying player
 * and the event bus; the player is fetched again on each execute call.
 */
package uk.co.quarator.smpan.i.state.command;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.state.StartingState;

public class ProgressCommand {
    private PlaybackController player;
    private final EventBus eventBus;

    public ProgressCommand(PlaybackController playbackController, EventBus eventBus) {
        this.player = playbackController;
        this.eventBus = eventBus;
    }

    public void execute() {
        player.stateDispatcher.changeState(new StartingState(player, player.getPlayer(), eventBus));
    }

}
