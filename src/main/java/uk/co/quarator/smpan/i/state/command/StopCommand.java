/*
 * Pauses the underlying player first, then enters a new TimedState carrying the position given at
 * construction. The pause comes before the state change, so the new state starts with the player
 * already paused.
 */
package uk.co.quarator.smpan.i.state.command;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.playback.state.TimedState;

public class StopCommand {

    private final PlaybackController player;
    private final EventBus eventBus;
    private Position position;


    public StopCommand(PlaybackController playbackController, EventBus eventBus, Position position) {
        this.player = playbackController;
        this.eventBus = eventBus;
        this.position = position;
    }

    public void execute() {
        player.getPlayer().pause();
        player.stateDispatcher.changeState(new TimedState(player, eventBus, position));
    }


}
