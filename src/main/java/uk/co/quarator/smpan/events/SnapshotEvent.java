/*
 * Wraps a single PlaybackSnapshot in a public final field; PlaybackLogger logs that snapshot's
 * toString text.
 */
package uk.co.quarator.smpan.events;

import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;

public class SnapshotEvent {
    public final PlaybackSnapshot progress;

    public SnapshotEvent(PlaybackSnapshot progress) {
        this.progress = progress;
    }
}
