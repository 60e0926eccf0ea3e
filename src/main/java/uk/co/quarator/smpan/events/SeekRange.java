/*
 * Holds a start and an end Position as public final fields; the constructor checks neither null
 * nor ordering.
 */
package uk.co.quarator.smpan.events;

import uk.co.quarator.smpan.playback.model.Position;

public class SeekRange {
    public final Position start;
    public final Position end;

    public SeekRange(Position start, Position end) {
        this.start = start;
        this.end = end;
    }
}
