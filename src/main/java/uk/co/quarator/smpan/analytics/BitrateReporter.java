/*
 * Reports the video bitrate from progress events as the "videoBitrate" analytics property, and
 * clears it by sending a bare event under the same key whenever a PreparedState or StartingState
 * is published. The constructor subscribes all three listeners to the event bus straight away. The
 * listeners share no state; each one only calls the analytics counter, so they can fire in any
 * order.
 */
package uk.co.quarator.smpan.analytics;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.playback.model.ProgressEvent;
import uk.co.quarator.smpan.playback.state.PreparedState;
import uk.co.quarator.smpan.playback.state.StartingState;

public class BitrateReporter {
    /**
     * The same key is used for both the bitrate property and the clearing event, so the two stay
     * paired in the analytics output.
     */
    private final String bitrateKey = "videoBitrate";
    private EventBus.Listener<ProgressEvent> bitrateSubscription;
    private final AnalyticsCounter analytics;
    private EventBus.Listener<PreparedState> bitrateChangedListener;
    private EventBus.Listener<StartingState> stoppedListener;

    public BitrateReporter(AnalyticsCounter analytics, EventBus eventBus) {
        this.analytics = analytics;

        subscribeBitrateChanged(eventBus);
        subscribeBufferingChanged(eventBus);
        subscribeStopped(eventBus);
    }

    private void subscribeStopped(EventBus eventBus) {
        stoppedListener = new EventBus.Listener<StartingState>() {
            @Override
            public void invoke(StartingState startingState) {
                reportBitrateCleared();
            }
        };
        eventBus.subscribe(StartingState.class, stoppedListener);
    }

    private void subscribeBitrateChanged(EventBus eventBus) {
        bitrateSubscription = new EventBus.Listener<ProgressEvent>() {
            @Override
            public void invoke(ProgressEvent event) {
                int bitrate = event.getBitrate().getValue();
                // A zero bitrate is skipped, so the last non-zero value stays reported until one
                // of the clearing states arrives.
                if (bitrate != 0) {
                    reportBitrate(bitrate);
                }
            }
        };
        eventBus.subscribe(ProgressEvent.class, bitrateSubscription);
    }

    private void subscribeBufferingChanged(EventBus eventBus) {
        bitrateChangedListener = new EventBus.Listener<PreparedState>() {
            @Override
            public void invoke(PreparedState preparedState) {
                // Despite the method name, this listener is bound to PreparedState and only clears
                // the bitrate.
                reportBitrateCleared();
            }
        };
        eventBus.subscribe(PreparedState.class, bitrateChangedListener);
    }

    private void reportBitrate(int bitrate) {
        analytics.reportProperty(bitrateKey, String.valueOf(bitrate));
    }

    private void reportBitrateCleared() {
        // Clearing sends the key as a plain event with no value, rather than setting the property
        // to an empty string.
        analytics.reportEvent(bitrateKey);
    }
}
