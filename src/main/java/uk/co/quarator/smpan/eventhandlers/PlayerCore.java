/*
 * Callback interface fed with PlaybackSnapshot values: seek gets both ends of a jump plus a
 * context map, updateBuffer gets a snapshot alone, and syncPosition gets a snapshot with a context
 * map.
 */
package uk.co.quarator.smpan.eventhandlers;

import java.util.Map;

import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;

/**
 * Audio/video statistics hook of a session: told of seeks and of where playback is.
 */
public interface PlayerCore {
    void seek(Position from, Position to, Map<String, String> context);

    void updateBuffer(PlaybackSnapshot snapshot);

    void syncPosition(PlaybackSnapshot snapshot, Map<String, String> context);
}
