/*
 * Seeks the underlying player without changing state. Position.NONE is ignored and non-positive
 * positions are clamped to zero. After the seek it publishes a SeekRange from the old position to
 * the new one and stores a snapshot that keeps the old start time, timeline and live flag with the
 * new position.
 */
package uk.co.quarator.smpan.i.state.command;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.playback.control.Player;
import uk.co.quarator.smpan.events.SeekRange;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;

public class SeekToCommand {

    private EventBus eventBus;
    private final PlaybackController player;

    public SeekToCommand(EventBus eventBus, PlaybackController playbackController) {
        this.eventBus = eventBus;
        this.player = playbackController;
    }

    public void seekTo(Position position) {

        if (position == Position.NONE) {
            return;
        }

        // Example: -500 ms and 0 both become Position.fromMillis(0L), so the seek and the
        // SeekRange both end at zero.
        if (position.toLong() <= 0) position = Position.fromMillis(0L);

        Player p = player.getPlayer();

        PlaybackSnapshot target = p.getSnapshot();
        // Taken before seekTo, so the SeekRange starts at the position before the seek.
        Position from = target.getPosition();

        p.seekTo(position.toLong());

        eventBus.publish(new SeekRange(from, position));
        
        PlaybackSnapshot currentSnapshot = new PlaybackSnapshot(target.getStartTime(), position, target.getTimeline(), target.isLive());
        player.setSnapshot(currentSnapshot);
    }
}
