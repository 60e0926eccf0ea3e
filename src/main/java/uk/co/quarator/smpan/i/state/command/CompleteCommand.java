/*
 * Publishes a progress update with the dispatcher's current status, then switches to a new
 * StoppedState. The status is read first, so the update reflects the state being left rather than
 * the stopped one.
 */
package uk.co.quarator.smpan.i.state.command;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.ProgressUpdate;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.state.StoppedState;

public class CompleteCommand {
    private final PlaybackController player;
    private final EventBus eventBus;

    public CompleteCommand(PlaybackController player, EventBus eventBus) {
        this.player = player;
        this.eventBus = eventBus;
    }

    public void execute() {
        eventBus.publish(new ProgressUpdate(player.stateDispatcher.getStatus()));
        player.stateDispatcher.changeState(new StoppedState(player, eventBus));
    }
}
