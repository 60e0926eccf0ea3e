/*
 * Publishes a CloseEvent and then a StopEvent, in that order; it changes no state and touches no
 * player.
 */
package uk.co.quarator.smpan.i.state.command;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.CloseEvent;
import uk.co.quarator.smpan.events.StopEvent;

public class ResetCommand {

    private final EventBus eventBus;

    public ResetCommand(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void execute() {
        eventBus.publish(new CloseEvent());
        eventBus.publish(new StopEvent());
    }
}
