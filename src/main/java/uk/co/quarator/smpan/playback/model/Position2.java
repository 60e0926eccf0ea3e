/*
 * Immutable millisecond start value, created from a raw long or from a MediaTime and compared by
 * value.
 */
package uk.co.quarator.smpan.playback.model;

/**
 * Where a snapshot's timeline starts, in milliseconds: 0 for on-demand media, the start of the
 * seekable window for live streams.
 */
public final class Position2 {
    private final long millis;

    private Position2(long millis) {
        this.millis = millis;
    }

    public static Position2 fromMillis(long millis) {
        return new Position2(millis);
    }

    /**
     * Copies the millisecond count out of the MediaTime and does not keep the MediaTime itself.
     */
    public static Position2 fromTime(MediaTime time) {
        return new Position2(time.inMillis());
    }

    public long toLong() {
        return millis;
    }

    @Override
    public boolean equals(Object o) {
        // Value equality on millis. A Position2 never equals a Position with the same count,
        // because the instanceof check is on Position2.
        return o instanceof Position2 && ((Position2) o).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }

    @Override
    public String toString() {
        return millis + "ms";
    }
}
