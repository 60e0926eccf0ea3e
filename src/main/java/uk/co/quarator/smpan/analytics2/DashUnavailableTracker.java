package uk.co.quarator.smpan.analytics2;

import static uk.co.quarator.smpan.tracking.TrackingConstants.NO_CONTEXT;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.player.errors.DashError;
import uk.co.quarator.smpan.player.events.SeekRequest;

/**
 * Reports one of two error actions for each SeekRequest, chosen by the class of its error.
 */
public final class DashUnavailableTracker implements EventBus.Listener<SeekRequest> {
    private static final ActionTracker.Action DASH_UNAVAILABLE = new ActionTracker.Action("error", "dash_unavailable");
    private static final ActionTracker.Action GENERIC_ERROR = new ActionTracker.Action("error", "error_1052");
    private ActionTracker tracker;

    @Override
    public void invoke(SeekRequest event) {
        onPlayerError(event);
    }

    public DashUnavailableTracker(ActionTracker tracker, EventBus eventBus) {
        this.tracker = tracker;
        eventBus.subscribe(SeekRequest.class, this);
    }

    // Only an error of exactly the DASH type counts as "dash unavailable"
    public void onPlayerError(SeekRequest event) {
        // This is an exact class match, so a subclass of DashError is reported as the generic
        // error. event.errorDetails must not be null, or getClass() throws.
        if (event.errorDetails.getClass().equals(DashError.class)) {
            tracker.trackAction(DASH_UNAVAILABLE, NO_CONTEXT);
        } else {
            tracker.trackAction(GENERIC_ERROR, NO_CONTEXT);
        }
    }
}
