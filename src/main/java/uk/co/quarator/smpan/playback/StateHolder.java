/*
 * Event wrapping a PlaybackSnapshot behind a getter; publishing one makes PositionSynchronizer
 * recheck live lag.
 */
package uk.co.quarator.smpan.playback;

import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;

public class StateHolder {
    private PlaybackSnapshot state;

    public StateHolder(PlaybackSnapshot state) {
        this.state = state;
    }

    public PlaybackSnapshot getState() {
        return state;
    }
}
