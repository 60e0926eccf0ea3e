/*
 * Listens for StartEvent on the bus and records a "positiveActionPerformed"/"subtitles_off" action
 * for each one, with no context.
 */
package uk.co.quarator.smpan.analytics2;

import static uk.co.quarator.smpan.tracking.TrackingConstants.NO_CONTEXT;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.StartEvent;

public final class SubtitlesOffTracker implements EventBus.Listener<Object> {
    private static final ActionTracker.Action SUBTITLES_OFF_ACTION = new ActionTracker.Action("positiveActionPerformed", "subtitles_off");
    private ActionTracker tracker;

    /**
     * PlayStateBroadcaster.stop() publishes StartEvent, so each stop() call on the shared bus
     * leads to one record here.
     */
    public SubtitlesOffTracker(ActionTracker tracker, EventBus eventBus) {
        this.tracker = tracker;
        eventBus.subscribe(StartEvent.class, this);
    }
    
    @Override
    public final void invoke(Object event) {
        tracker.trackAction(SUBTITLES_OFF_ACTION, NO_CONTEXT);
    }
}
