/*
 * Each PlayEvent published on the bus is recorded as a "positiveActionPerformed"/"resume" action,
 * with no context.
 */
package uk.co.quarator.smpan.analytics2;

import static uk.co.quarator.smpan.tracking.TrackingConstants.NO_CONTEXT;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.PlayEvent;

public final class ResumeTracker implements EventBus.Listener<Object> {
    private static final ActionTracker.Action RESUME_ACTION = new ActionTracker.Action("positiveActionPerformed", "resume");
    private ActionTracker tracker;
    
    public ResumeTracker(ActionTracker tracker, EventBus eventBus) {
        this.tracker = tracker;
        eventBus.subscribe(PlayEvent.class, this);
    }
    
    /**
     * Records the same constant action whatever the event holds, so each PlayEvent produces its
     * own separate report.
     */
    @Override
    public final void invoke(Object event) {
        tracker.trackAction(RESUME_ACTION, NO_CONTEXT);
    }
}
