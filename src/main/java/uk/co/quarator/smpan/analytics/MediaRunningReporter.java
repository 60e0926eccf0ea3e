/*
 * Remembers the media identifier from the latest ModeChangeEvent. Whenever a PlayerEventBinder is
 * published, it reports a counted "mediarunningon" event labelled with that identifier. The two
 * listeners share mediaRef: the mode change listener writes it and the binder listener reads it.
 */
package uk.co.quarator.smpan.analytics;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.playback.PlayerEventBinder;
import uk.co.quarator.smpan.player.media.MediaIdentifier;
import uk.co.quarator.smpan.player.events.ModeChangeEvent;

final class MediaRunningReporter {

    /**
     * Holds the identifier from the most recent mode change; each new mode change overwrites it.
     */
    private MediaIdentifier mediaRef;
    private final EventBus.Listener<ModeChangeEvent> mediaLoadedListener = new EventBus.Listener<ModeChangeEvent>() {
        @Override
        public void invoke(ModeChangeEvent modeChangeEvent) {
            mediaRef = modeChangeEvent.getMediaIdentifier();
        }
    };
    private final EventBus.Listener<PlayerEventBinder> runningListener;

    MediaRunningReporter(final AnalyticsCounter analytics, final EventBus eventBus) {
        eventBus.subscribe(ModeChangeEvent.class, mediaLoadedListener);
        runningListener = new EventBus.Listener<PlayerEventBinder>() {
            @Override
            public void invoke(PlayerEventBinder playerEventBinder) {
                // The label is the identifier in force when the binder event arrives, not the one
                // in force at subscription.
                analytics.reportCountedEvent("mediarunningon", 1, mediaRef.toString());
            }
        };
        eventBus.subscribe(PlayerEventBinder.class, runningListener);
    }
}
