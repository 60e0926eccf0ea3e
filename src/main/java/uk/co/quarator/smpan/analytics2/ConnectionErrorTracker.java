/*
 * Records a fixed "error"/"error_4200" action each time a ContentSession is published on the event
 * bus. The session's contents are not read, and no context is sent.
 */
package uk.co.quarator.smpan.analytics2;

import static uk.co.quarator.smpan.tracking.TrackingConstants.NO_CONTEXT;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.playback.ContentSession;

public final class ConnectionErrorTracker implements EventBus.Listener<ContentSession> {
    private static final ActionTracker.Action CONNECTION_ERROR = new ActionTracker.Action("error", "error_4200");
    private ActionTracker tracker;

    @Override
    public void invoke(ContentSession contentSession) {
        onConnectionError(contentSession);
    }

    /**
     * The tracker is assigned before subscribing, so an event delivered straight after
     * subscription finds the field already set.
     */
    public ConnectionErrorTracker(ActionTracker tracker, EventBus eventBus) {
        this.tracker = tracker;
        eventBus.subscribe(ContentSession.class, this);
    }

    public final void onConnectionError(ContentSession activeConnection) {
        tracker.trackAction(CONNECTION_ERROR, NO_CONTEXT);
    }
}
