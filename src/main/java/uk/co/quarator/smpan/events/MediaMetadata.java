/*
 * Pairs a string identifier with a Position in public final fields, set once by the constructor
 * with no null checks.
 */
package uk.co.quarator.smpan.events;

import uk.co.quarator.smpan.playback.model.Position;

public class MediaMetadata {
    public final String identifier;
    public final Position position;

    public MediaMetadata(String identifier, Position position) {
        this.identifier = identifier;
        this.position = position;
    }
}
