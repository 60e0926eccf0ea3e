/*
 * Immutable millisecond position with one sentinel, NONE, at -1, which DEFAULT shares.
 */
package uk.co.quarator.smpan.playback.model;

/**
 * A playback position in milliseconds. NONE (also DEFAULT) means no position was asked for and is
 * told apart by identity.
 */
public final class Position {
    public static final Position NONE = new Position(-1);
    /**
     * Where playback starts when the session names no position: no seek is made.
     */
    public static final Position DEFAULT = NONE;

    private final long millis;

    private Position(long millis) {
        this.millis = millis;
    }

    public static Position fromMillis(long millis) {
        return new Position(millis);
    }

    public long toLong() {
        return millis;
    }

    @Override
    public boolean equals(Object o) {
        // Compares millis only, so Position.fromMillis(-1) equals NONE. Only a reference check
        // (==) tells the sentinel apart from a real -1.
        return o instanceof Position && ((Position) o).millis == millis;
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
