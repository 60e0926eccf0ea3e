/*
 * Immutable view of playback progress that combines a Position2 start, a Position, a Timeline and
 * a live flag. Duration and end time are derived from the timeline.
 */
package uk.co.quarator.smpan.playback.model;

/**
 * Where playback is: the start of the timeline, the position, the timeline's length, and whether
 * the stream is live and in its seekable window.
 */
public final class PlaybackSnapshot {
    private final Position2 startTime;
    private final Position position;
    private final Timeline timeline;
    private final boolean live;

    public PlaybackSnapshot(Position2 startTime, Position position, Timeline timeline, boolean live) {
        this.startTime = startTime;
        this.position = position;
        this.timeline = timeline;
        this.live = live;
    }

    /**
     * No position, on a zero-length timeline starting at 0, not live.
     */
    public static PlaybackSnapshot empty() {
        return new PlaybackSnapshot(Position2.fromMillis(0), Position.NONE, Timeline.fromMillis(0), false);
    }

    public Position2 getStartTime() {
        return startTime;
    }

    public Position getPosition() {
        return position;
    }

    public Timeline getTimeline() {
        return timeline;
    }

    public boolean isLive() {
        return live;
    }

    /**
     * The length of the timeline, as the position at its end.
     */
    public Position getDuration() {
        // Converts the timeline length into a Position. An unknown length of -1 gives a Position
        // that equals NONE under equals.
        return Position.fromMillis(timeline.getLengthMillis());
    }

    /**
     * Where the timeline ends, in milliseconds: its start plus its length. For a live stream this
     * is the live edge.
     */
    public long getEndTime() {
        // Example: a live window starting at 3600000 with length 7200000 ends at 10800000, and
        // empty() gives 0 + 0 = 0. A negative, unknown length makes the result fall before the
        // start.
        return startTime.toLong() + timeline.getLengthMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlaybackSnapshot)) return false;
        PlaybackSnapshot that = (PlaybackSnapshot) o;
        // Compares all four parts and calls equals on startTime, position and timeline, so those
        // three must be non-null here and in hashCode.
        return live == that.live && startTime.equals(that.startTime) && position.equals(that.position) && timeline.equals(that.timeline);
    }

    @Override
    public int hashCode() {
        return ((startTime.hashCode() * 31 + position.hashCode()) * 31 + timeline.hashCode()) * 31 + (live ? 1 : 0);
    }

    @Override
    public String toString() {
        return "start=" + startTime + " position=" + position + " timeline=" + timeline + " live=" + live;
    }
}
