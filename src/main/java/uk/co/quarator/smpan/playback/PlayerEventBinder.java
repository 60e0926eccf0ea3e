/*
 * Detects the end of on-demand media from snapshot events. Each PlaybackModeChange drops the
 * previous snapshot listener and, for on-demand mode, subscribes a new one with a fresh ended
 * flag. When a snapshot first reaches the end, the listener publishes the binder itself on the bus
 * and then calls the coordinator's onEnded.
 */
package uk.co.quarator.smpan.playback;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.events.SnapshotEvent;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.playback.model.Timeline;

public final class PlayerEventBinder {
    private final PlaybackController controller;
    private EventBus.Listener<PlaybackModeChange> modeSubscription;
    private EventBus.Listener<SnapshotEvent> snapshotSubscription;

    public PlayerEventBinder(PlaybackController controller, EventBus eventBus) {
        this.controller = controller;
        subscribe(eventBus);
    }

    private void subscribe(final EventBus eventBus) {
        modeSubscription = new EventBus.Listener<PlaybackModeChange>() {
            @Override
            public void invoke(PlaybackModeChange modeChange) {
                onModeChanged(modeChange);
            }

            public void onModeChanged(PlaybackModeChange modeChange) {
                // Dropped on every mode change, so a live or other mode leaves no end detection
                // running.
                eventBus.unsubscribe(SnapshotEvent.class, snapshotSubscription);
                // Only on-demand playback watches snapshots for the end of the media.
                if (modeChange.getMode() == PlaybackModeChange.Mode.ON_DEMAND) {
                    snapshotSubscription = new EventBus.Listener<SnapshotEvent>() {
                        private boolean ended;

                        @Override
                        public void invoke(SnapshotEvent o) {
                            onSnapshotChanged(o);
                        }

                        public void onSnapshotChanged(SnapshotEvent snapshotEvent) {
                            Timeline timeline = snapshotEvent.progress.getTimeline();
                            Position position = snapshotEvent.progress.getPosition();
                            // Position 0 never counts as the end, even when the timeline would
                            // report the end reached there.
                            boolean endReached = position.toLong() != 0 && timeline.isEndReachedAt(position);
                            // Reports once per arrival at the end: a snapshot at the end while
                            // ended is false fires, and later snapshots still at the end do not.
                            if (!ended && endReached) {
                                ended = true;
                                // The binder is published before the coordinator is told, so bus
                                // subscribers hear it first.
                                eventBus.publish(PlayerEventBinder.this);
                                controller.stateDispatcher.onEnded();
                            }
                            // Cleared once a snapshot is before the end again, so replaying to the
                            // end reports it once more.
                            ended = endReached;
                        }
                    };
                    eventBus.subscribe(SnapshotEvent.class, snapshotSubscription);
                }
            }
        };
        eventBus.subscribe(PlaybackModeChange.class, modeSubscription);
    }
}
