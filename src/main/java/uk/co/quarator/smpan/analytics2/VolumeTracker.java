/*
 * Records a "positiveActionPerformed"/"volume" action for each VolumeEvent on the bus. The event's
 * contents are not read.
 */
package uk.co.quarator.smpan.analytics2;

import static uk.co.quarator.smpan.tracking.TrackingConstants.NO_CONTEXT;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.audio.events.VolumeEvent;

public final class VolumeTracker implements EventBus.Listener<Object> {
    private static final ActionTracker.Action VOLUME_ACTION = new ActionTracker.Action("positiveActionPerformed", "volume");
    private ActionTracker tracker;

    public VolumeTracker(ActionTracker tracker, EventBus eventBus) {
        this.tracker = tracker;
        eventBus.subscribe(VolumeEvent.class, this);
    }
    

    /**
     * The same constant Action is sent every time, so volume changes can be counted but not told
     * apart.
     */
    @Override
    public final void invoke(Object event) {
        tracker.trackAction(VOLUME_ACTION, NO_CONTEXT);
    }
}
