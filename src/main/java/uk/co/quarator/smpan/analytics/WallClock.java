/*
 * Clock that reads the system wall time in milliseconds since the epoch and wraps it as MediaTime.
 */
package uk.co.quarator.smpan.analytics;

import uk.co.quarator.smpan.playback.model.MediaTime;

public class WallClock implements Clock {
    @Override
    public MediaTime now() {
        return MediaTime.fromMillis(System.currentTimeMillis());
    }
}
