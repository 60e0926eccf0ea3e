/*
 * Immutable event carrying the target Position. The type also accepts Position.NONE, which stands
 * for no position.
 */
package uk.co.quarator.smpan.domain.requests;

import uk.co.quarator.smpan.playback.model.Position;

/**
 * Bus event: seek to this position.
 */
public final class SeekRequest {
    public final Position position;

    public SeekRequest(Position position) {
        this.position = position;
    }
}
