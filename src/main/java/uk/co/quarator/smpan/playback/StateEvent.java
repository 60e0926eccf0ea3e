/*
 * Event carrying a PlaybackSnapshot in a final field; PositionSynchronizer subscribes to it.
 */
package uk.co.quarator.smpan.playback;

import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;

public class StateEvent {
    public final PlaybackSnapshot state;

    public StateEvent(PlaybackSnapshot state) {
        this.state = state;
    }
}
