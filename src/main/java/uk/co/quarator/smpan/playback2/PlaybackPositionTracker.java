/*
 * Turns live range updates into seek snapshots. onRangeChanged stores the seek-window length, and
 * as lastPosition it stores the Clock time minus the range end. createSnapshot then measures from
 * that anchor using the Clock. Seekability is fixed once per load by checkSeekable, and reset
 * clears it together with the window.
 */
package uk.co.quarator.smpan.playback2;

import uk.co.quarator.smpan.Analytics;
import uk.co.quarator.smpan.analytics.Clock;
import uk.co.quarator.smpan.playback.model.MediaTime;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.playback.model.Position2;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Timeline;

public class PlaybackPositionTracker implements PlaybackConfig{

    /**
     * 300000 ms. A load is marked seekable only when defaultWindow.lessThan(seekWindow) holds.
     */
    public static final MediaTime defaultWindow = MediaTime.fromMillis(300000);

    private Clock listener;
    private final Analytics seekableSource;

    private boolean needsCheck = true;
    private MediaTime lastPosition = MediaTime.fromMillis(0);
    private MediaTime seekWindow;
    private boolean inSeekWindow;

    public PlaybackPositionTracker(Clock clock, Analytics seekableSource) {
        listener = clock;
        this.seekableSource = seekableSource;
    }

    @Override
    public void onRangeChanged(MediaTime duration, MediaTime windowSize) {
        // A first value of 0 is ignored, leaving the earlier state in place.
        if(duration.inMillis() == 0) {
            return;
        }

        // With a range of 1000 to 61000 ms and now at 100000 ms, seekWindow is 60000 and
        // lastPosition is 39000.
        MediaTime newSeekWindow = windowSize.minus(duration);
        MediaTime newLastPosition = listener.now().minus(windowSize);

        lastPosition = newLastPosition;
        seekWindow = newSeekWindow;
    }

    public PlaybackSnapshot createSnapshot(Position position) {
        MediaTime currentTime = listener.now();
        // Continuing that example at now 105000, the timeline is 66000 and seekPosition is 105000
        // - 60000 - 39000 = 6000. Without a window, seekPosition stays 0.
        Timeline timeline = Timeline.fromTime(currentTime.minus(lastPosition));

        Position2 seekPosition = Position2.fromMillis(0);

        if(seekWindow != null) {
            seekPosition = Position2.fromTime(currentTime.minus(seekWindow).minus(lastPosition));
        }

        checkSeekable();
        return new PlaybackSnapshot(seekPosition, position, timeline, inSeekWindow);
    }

    /**
     * Seekability is decided once per load. The first snapshot after reset with a known seek
     * window fixes inSeekWindow until reset is called again.
     */
    private void checkSeekable() {
        if(!needsCheck || seekWindow == null)
            return;

        if (seekableSource.isEnabled()) {
            if(defaultWindow.lessThan(seekWindow)) {
                inSeekWindow = true;
            }
        }

        needsCheck = false;
    }

    public void reset() {
        needsCheck = true;
        // lastPosition is kept, so the timeline still measures from the previous range until a new
        // update arrives.
        seekWindow = null;
        inSeekWindow = false;
    }
}
