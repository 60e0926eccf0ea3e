/*
 * Records one "error"/"error_5000" action for every FatalErrorEvent published on the bus. It
 * ignores the event's contents and sends NO_CONTEXT.
 */
package uk.co.quarator.smpan.analytics2;

import static uk.co.quarator.smpan.tracking.TrackingConstants.NO_CONTEXT;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.player.events.FatalErrorEvent;

public final class FatalErrorTracker implements EventBus.Listener<FatalErrorEvent> {
    private static final ActionTracker.Action FATAL_ERROR = new ActionTracker.Action("error", "error_5000");
    private ActionTracker tracker;

    @Override
    public void invoke(FatalErrorEvent fatalError) {
        onFatalError(fatalError);
    }

    public FatalErrorTracker(ActionTracker tracker, EventBus eventBus) {
        this.tracker = tracker;
        eventBus.subscribe(FatalErrorEvent.class, this);
    }

    /**
     * Reached through invoke for each bus event, and it can also be called directly. Both paths
     * record the same action.
     */
    public final void onFatalError(FatalErrorEvent event) {
        tracker.trackAction(FATAL_ERROR, NO_CONTEXT);
    }
}
