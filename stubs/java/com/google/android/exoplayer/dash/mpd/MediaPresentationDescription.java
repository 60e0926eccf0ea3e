// Stand-in for ExoPlayer r1's dash.mpd.MediaPresentationDescription (r1 is not served).
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

/**
 * Unlike r1's class, no duration or update timing is held.
 */
public class MediaPresentationDescription {
    public final long availabilityStartTime;
    public final boolean dynamic;
    public final UtcTimingElement utcTiming;
    private final List<Period> periods;

    public MediaPresentationDescription(long availabilityStartTime, boolean dynamic, UtcTimingElement utcTiming, List<Period> periods) {
        this.availabilityStartTime = availabilityStartTime;
        this.dynamic = dynamic;
        this.utcTiming = utcTiming;
        this.periods = periods;
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }
}
