/*
 * Publishes a StopEvent only when the controller goes from inactive to active, then marks it
 * active; a second call finds the flag set and publishes nothing.
 */
package uk.co.quarator.smpan.i.state.command;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.StopEvent;
import uk.co.quarator.smpan.playback.PlaybackController;

public class StartCommand {
    private final PlaybackController player;
    private EventBus eventBus;


    public StartCommand(PlaybackController playbackController, EventBus eventBus) {
        this.player = playbackController;
        this.eventBus = eventBus;
    }

    public void execute() {
        if (!player.active) {
            eventBus.publish(new StopEvent());
        }

        player.active = true;
    }
}
