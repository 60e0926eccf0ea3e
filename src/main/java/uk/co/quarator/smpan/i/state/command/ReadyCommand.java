/*
 * Publishes a StateEvent with the dispatcher's current status, then enters a new ReleasingState.
 * The status is read before changeState, so the event describes the state being left, not the
 * releasing one.
 */
package uk.co.quarator.smpan.i.state.command;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.StateEvent;
import uk.co.quarator.smpan.playback.state.ReleasingState;

public class ReadyCommand {
    private final EventBus eventBus;
    private final PlaybackController player;

    public ReadyCommand(PlaybackController playbackController, EventBus eventBus) {
        this.player = playbackController;
        this.eventBus = eventBus;
    }

    public void execute() {
        eventBus.publish(new StateEvent(player.stateDispatcher.getStatus()));
        player.stateDispatcher.changeState(new ReleasingState(player, eventBus));
    }
}
