/*
 * Receives changes to the live available range as two media times.
 */
package uk.co.quarator.smpan.playback2;

import uk.co.quarator.smpan.playback.model.MediaTime;

public interface PlaybackConfig {
    void onRangeChanged(MediaTime duration, MediaTime windowSize);
}
