/*
 * Switches the controller's state dispatcher into a new ActiveState built from the controller and
 * event bus; each execute call creates a fresh state.
 */
package uk.co.quarator.smpan.i.state.command;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.state.ActiveState;

public class StartLoadCommand {
    private final PlaybackController player;
    private final EventBus eventBus;

    public StartLoadCommand(PlaybackController playbackController, EventBus eventBus) {
        this.player = playbackController;
        this.eventBus = eventBus;
    }

    public void execute() {
        player.stateDispatcher.changeState(new ActiveState(player, eventBus));
    }
}
