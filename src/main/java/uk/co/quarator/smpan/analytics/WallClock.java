package uk.co.quarator.smpan.analytics;

import uk.co.quarator.smpan.playback.metrics.Timestamp;

/**
 * Backed by System.currentTimeMillis, so readings follow adjustments to the device clock.
 */
public class WallClock implements Clock {
    @Override
    public Timestamp now() {
        return Timestamp.fromMillis(System.currentTimeMillis());
    }
}
