/*
 * Publishes a progress update with the current status, resets the underlying player, then enters a
 * new StoppedState. The status is captured before the reset, so it still describes playback as it
 * was before the player was reset.
 */
package uk.co.quarator.smpan.i.state.command;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.ProgressUpdate;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.state.StoppedState;

public class EndCommand {
    private final PlaybackController player;
    private final EventBus eventBus;

    public EndCommand(PlaybackController player, EventBus eventBus) {
        this.player = player;
        this.eventBus = eventBus;
    }

    public void execute() {
        eventBus.publish(new ProgressUpdate(player.stateDispatcher.getStatus()));
        player.getPlayer().reset();
        player.stateDispatcher.changeState(new StoppedState(player, eventBus));
    }
}
