/*
 * Keeps live playback near the live edge. In live mode it remembers the latest snapshot from
 * SnapshotEvents, and on the first one and on every StateEvent or StateHolder event it moves the
 * controller's position to the snapshot's end time when the position lags by more than the
 * tolerance. Every mode change forgets the snapshot, so in other modes nothing is moved.
 */
package uk.co.quarator.smpan.playback;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.events.SnapshotEvent;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.time.TimeSource;

public class PositionSynchronizer {
    private final PlaybackController controller;
    /**
     * Latest live snapshot from SnapshotEvent, separate from the controller's own; null outside
     * live mode and until the first live snapshot.
     */
    private PlaybackSnapshot snapshot;
    private long tolerance;

    private EventBus.Listener<SnapshotEvent> startSubscription;
    private EventBus.Listener<PlaybackModeChange> modeSubscription;
    private EventBus.Listener<StateEvent> stateSubscription;
    private EventBus.Listener<StateHolder> snapshotSubscription;

    private EventBus bus;

    public PositionSynchronizer(PlaybackController controller, EventBus eventBus, TimeSource toleranceSource) {
        this.controller = controller;
        this.bus = eventBus;
        // The tolerance is read once here and compared in the units of the snapshot's end time and
        // position; later changes to the source have no effect.
        this.tolerance = toleranceSource.getTime();

        subscribeToModeChanges(eventBus);
        subscribeToStateEvents(eventBus);
        subscribeToSnapshotEvents(eventBus);
    }

    private void resyncIfBehind(PlaybackSnapshot snapshot) {
        // With tolerance 5000 and end time 60000, a position of 54000 is behind and jumps to
        // 60000, while 56000 is left alone.
        if(isBehind(snapshot)) {
            controller.updatePosition(Position.fromMillis(snapshot.getEndTime()));
        }
    }

    // True when the position lags the snapshot's end time by more than the tolerance.
    private boolean isBehind(PlaybackSnapshot snapshot){
        return snapshot.getPosition().toLong() < snapshot.getEndTime() - tolerance;
    }

    private void subscribeToStateEvents(EventBus eventBus) {
        stateSubscription = new EventBus.Listener<StateEvent>() {
            @Override public void invoke(StateEvent o) {
                onStateEvent(o);
            }

            public void onStateEvent(StateEvent event) {
                // The event's own payload is not read; the check uses the stored live snapshot.
                if (snapshot!=null) {
                    resyncIfBehind(snapshot);
                }
            }
        };
        eventBus.subscribe(StateEvent.class, stateSubscription);
    }

    private void subscribeToModeChanges(final EventBus eventBus) {
        modeSubscription = new EventBus.Listener<PlaybackModeChange>() {
            @Override
            public void invoke(PlaybackModeChange o) {
                onModeChanged(o);
            }

            public void onModeChanged(PlaybackModeChange modeChange) {
                // Any earlier live listener is removed and the snapshot cleared before the mode is
                // checked.
                eventBus.unsubscribe(SnapshotEvent.class, startSubscription);
                snapshot = null;
                if (modeChange.getMode() == PlaybackModeChange.Mode.LIVE) {
                    startSubscription = new EventBus.Listener<SnapshotEvent>() {
                        @Override
                        public void invoke(SnapshotEvent o) {
                            onSnapshotStart(o);
                        }

                        public void onSnapshotStart(SnapshotEvent o) {
                            PlaybackSnapshot previous = snapshot;
                            snapshot = o.progress;
                            // Only the first snapshot after entering live mode triggers an
                            // immediate resync; later ones are just stored for the state-event
                            // checks.
                            if (previous == null && o.progress != null) {
                                resyncIfBehind(snapshot);
                            }
                        }
                    };
                    eventBus.subscribe(SnapshotEvent.class, startSubscription);
                }
            }
        };
        eventBus.subscribe(PlaybackModeChange.class, modeSubscription);
    }

    private void subscribeToSnapshotEvents(EventBus eventBus) {
        snapshotSubscription = new EventBus.Listener<StateHolder>() {
            @Override
            public void invoke(StateHolder stateHolder) {
                onSnapshotUpdate(stateHolder);
            }

            public void onSnapshotUpdate(StateHolder stateHolder) {
                // Same check as for StateEvent; the StateHolder's state is not read.
                if (snapshot!=null) {
                    resyncIfBehind(snapshot);
                }
            }
        };
        eventBus.subscribe(StateHolder.class, snapshotSubscription);
    }
}
