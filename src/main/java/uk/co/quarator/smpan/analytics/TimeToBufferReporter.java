/*
 * Measures the time from an ActiveState event until a ReleasingState, reported as
 * "timeToBuffer.recovered", or until a PlayerController.BufferingEvent, reported as
 * "timeToBuffer.failed", whichever comes first. The ActiveState listener stays subscribed for
 * good. Each time it fires, it stamps currentTime and subscribes both end listeners. Whichever end
 * listener fires first unsubscribes both before reporting, so each interval yields a single
 * report.
 */
package uk.co.quarator.smpan.analytics;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.PlayerController;
import uk.co.quarator.smpan.playback.model.MediaTime;
import uk.co.quarator.smpan.playback.state.ActiveState;
import uk.co.quarator.smpan.playback.state.ReleasingState;

final class TimeToBufferReporter {
    private MediaTime currentTime;
    private final EventBus.Listener<ReleasingState> recoveredListener;
    private final EventBus.Listener<ActiveState> bufferingStartedListener;
    private final EventBus.Listener<PlayerController.BufferingEvent> failedListener;
    private final AnalyticsCounter analytics;

    TimeToBufferReporter(final Clock clock, AnalyticsCounter analytics, final EventBus eventBus) {
        this.analytics = analytics;
        // failedListener is read only when these listeners run, so assigning it after them is
        // valid; the ActiveState subscription comes last for the same reason.
        this.recoveredListener = new EventBus.Listener<ReleasingState>() {
            @Override
            public void invoke(ReleasingState releasingState) {
                eventBus.unsubscribe(PlayerController.BufferingEvent.class, failedListener);
                eventBus.unsubscribe(ReleasingState.class, this);
                // For example, a start at 3000 ms and a release at 3800 ms report 800 ms as
                // recovered.
                MediaTime elapsed = clock.now().minus(currentTime);
                reportBufferingRecovered(elapsed);
            }
        };
        this.bufferingStartedListener = new EventBus.Listener<ActiveState>() {
            @Override
            public void invoke(ActiveState activeState) {
                currentTime = clock.now();
                eventBus.subscribe(ReleasingState.class, recoveredListener);
                eventBus.subscribe(PlayerController.BufferingEvent.class, failedListener);
            }
        };
        this.failedListener = new EventBus.Listener<PlayerController.BufferingEvent>() {
            @Override
            public void invoke(PlayerController.BufferingEvent bufferingEvent) {
                eventBus.unsubscribe(PlayerController.BufferingEvent.class, this);
                // The recovered listener is removed too, so a later ReleasingState cannot report
                // the same interval a second time.
                eventBus.unsubscribe(ReleasingState.class, recoveredListener);
                MediaTime elapsed = clock.now().minus(currentTime);
                reportBufferingFailed(elapsed);
            }
        };

        // This subscription comes after all three listener fields are assigned, because the start
        // listener subscribes the other two.
        eventBus.subscribe(ActiveState.class, bufferingStartedListener);
    }

    private void reportBufferingFailed(MediaTime elapsed) {
        analytics.reportTime("timeToBuffer.failed", elapsed);
    }

    private void reportBufferingRecovered(MediaTime elapsed) {
        analytics.reportTime("timeToBuffer.recovered", elapsed);
    }

    private void onTimeToBuffer(long timeToBuffer) {
        // Intentionally does nothing.
    }
}
