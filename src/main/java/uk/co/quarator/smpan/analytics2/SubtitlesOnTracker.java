/*
 * Listens for EndEvent on the bus and records a "positiveActionPerformed"/"subtitles_on" action
 * for each one, with no context.
 */
package uk.co.quarator.smpan.analytics2;

import static uk.co.quarator.smpan.tracking.TrackingConstants.NO_CONTEXT;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.EndEvent;

public final class SubtitlesOnTracker implements EventBus.Listener<Object> {
    private static final ActionTracker.Action SUBTITLES_ON_ACTION = new ActionTracker.Action("positiveActionPerformed", "subtitles_on");
    private ActionTracker tracker;
    
    /**
     * PlayStateBroadcaster.start() publishes EndEvent, so each start() call on the shared bus
     * leads to one record here.
     */
    public SubtitlesOnTracker(ActionTracker tracker, EventBus eventBus) {
        this.tracker = tracker;
        eventBus.subscribe(EndEvent.class, this);
    }
    
    @Override
    public final void invoke(Object event) {
        tracker.trackAction(SUBTITLES_ON_ACTION, NO_CONTEXT);
    }
}
