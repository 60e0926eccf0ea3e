/*
 * Source of the current time that the reporters use to measure elapsed intervals.
 */
package uk.co.quarator.smpan.analytics;

import uk.co.quarator.smpan.playback.model.MediaTime;

public interface Clock {
    MediaTime now();
}
