/*
 * Keeps the progress snapshot from the latest SnapshotEvent. Whenever a StoppedState or
 * PositionSyncEvent is published, it passes that stored snapshot to the controller's syncPosition.
 * The inner listener writes the shared position field, and this object reads it.
 */
package uk.co.quarator.smpan.eventhandlers;

import static uk.co.quarator.smpan.tracking.TrackingConstants.NO_CONTEXT;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.SnapshotEvent;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.state.StoppedState;

public final class PositionSyncListener implements EventBus.Listener<Object> {
    private final EventBus.Listener<SnapshotEvent> listener;
    private final PlayerCore controller;
    /**
     * Stays null until the first SnapshotEvent arrives. A sync triggered before then passes null
     * to syncPosition.
     */
    PlaybackSnapshot position;

    public PositionSyncListener(final PlayerCore controller, EventBus eventBus) {
        this.controller = controller;
        eventBus.subscribe(StoppedState.class, this);
        eventBus.subscribe(PositionSyncEvent.class, this);
        
        listener = new EventBus.Listener<SnapshotEvent>() {
            @Override
            public void invoke(SnapshotEvent e) {
                updatePosition(e);
            }

            public void updatePosition(SnapshotEvent e) {
                position = e.progress;
            }
        };
        eventBus.subscribe(SnapshotEvent.class, listener);
    }

    @Override
    public final void invoke(Object newState) {
        // The triggering event is ignored, and only the last stored snapshot is sent.
        controller.syncPosition(position, NO_CONTEXT);
    }
}
