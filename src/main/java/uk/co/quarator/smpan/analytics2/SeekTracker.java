/*
 * Records a "positiveActionPerformed"/"seek" action for every SeekRange published on the bus.
 * Nothing from the range itself is reported.
 */
package uk.co.quarator.smpan.analytics2;

import static uk.co.quarator.smpan.tracking.TrackingConstants.NO_CONTEXT;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.SeekRange;

public class SeekTracker implements EventBus.Listener<SeekRange> {
    private final ActionTracker tracker;

    @Override
    public void invoke(SeekRange seekRange) {
        onSeek(seekRange);
    }

    public SeekTracker(ActionTracker tracker, EventBus eventBus) {
        this.tracker = tracker;
        eventBus.subscribe(SeekRange.class, this);
    }
    
    /**
     * Builds a fresh Action on each call. It is still equal by value to every other seek Action,
     * because equality compares only category and name.
     */
    public void onSeek(SeekRange seek) {
        ActionTracker.Action action = new ActionTracker.Action("positiveActionPerformed", "seek");
        tracker.trackAction(action, NO_CONTEXT);
    }
}
