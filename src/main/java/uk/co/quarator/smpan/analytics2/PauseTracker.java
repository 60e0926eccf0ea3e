/*
 * Each PauseEvent on the bus records a "positiveActionPerformed"/"pause" action with no context.
 */
package uk.co.quarator.smpan.analytics2;

import static uk.co.quarator.smpan.tracking.TrackingConstants.NO_CONTEXT;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.PauseEvent;

public final class PauseTracker implements EventBus.Listener<Object> {
    private static final ActionTracker.Action PAUSE_ACTION = new ActionTracker.Action("positiveActionPerformed", "pause");
    private ActionTracker tracker;

    public PauseTracker(ActionTracker tracker, EventBus eventBus) {
        this.tracker = tracker;
        eventBus.subscribe(PauseEvent.class, this);
    }
    
    /**
     * The parameter is typed as Object, but the constructor subscribes this listener to
     * PauseEvent. The event itself is never inspected.
     */
    @Override
    public final void invoke(Object event) {
        tracker.trackAction(PAUSE_ACTION, NO_CONTEXT);
    }
}
