/*
 * Immutable media length in milliseconds, created from a long or a MediaTime, that can say whether
 * a position has reached the end.
 */
package uk.co.quarator.smpan.playback.model;

/**
 * The length of the media in milliseconds; a negative length means it is not known yet.
 */
public final class Timeline {
    private final long lengthMillis;

    private Timeline(long lengthMillis) {
        this.lengthMillis = lengthMillis;
    }

    public static Timeline fromMillis(long lengthMillis) {
        return new Timeline(lengthMillis);
    }

    public static Timeline fromTime(MediaTime length) {
        return new Timeline(length.inMillis());
    }

    public long getLengthMillis() {
        return lengthMillis;
    }

    /**
     * True once the position reaches the end. A timeline of unknown length has no end.
     */
    public boolean isEndReachedAt(Position position) {
        // Both tests must hold. With length 60000, position 60000 gives true and 59999 gives
        // false. A length of -1 gives false for every position, and a NONE position (-1) never
        // reaches a length of 0 or more.
        return lengthMillis >= 0 && position.toLong() >= lengthMillis;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Timeline && ((Timeline) o).lengthMillis == lengthMillis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(lengthMillis);
    }

    @Override
    public String toString() {
        return lengthMillis + "ms";
    }
}
