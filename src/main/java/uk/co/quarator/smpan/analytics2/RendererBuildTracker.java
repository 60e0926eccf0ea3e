/*
 * Records a "getRendererBuilderFor"/"play" action for every ModeChangeEvent published on the bus,
 * with no context.
 */
package uk.co.quarator.smpan.analytics2;

import static uk.co.quarator.smpan.tracking.TrackingConstants.NO_CONTEXT;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.player.events.ModeChangeEvent;

public final class RendererBuildTracker implements EventBus.Listener<Object> {
    private ActionTracker tracker;
    private static final ActionTracker.Action RENDERER_ACTION = new ActionTracker.Action("getRendererBuilderFor", "play");

    public RendererBuildTracker(ActionTracker tracker, EventBus eventBus) {
        this.tracker = tracker;
        eventBus.subscribe(ModeChangeEvent.class, this);
    }

    /**
     * The Object parameter is unused. The constructor's subscription to ModeChangeEvent decides
     * what arrives here.
     */
    @Override
    public void invoke(Object modeChangeEvent) {
        tracker.trackAction(RENDERER_ACTION, NO_CONTEXT);
    }
}
