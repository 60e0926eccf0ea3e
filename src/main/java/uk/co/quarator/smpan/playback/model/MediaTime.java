/*
 * Immutable millisecond value, created only through fromMillis. Arithmetic returns new instances.
 */
package uk.co.quarator.smpan.playback.model;

/**
 * A time or a span of time in milliseconds.
 */
public final class MediaTime {
    private final long millis;

    private MediaTime(long millis) {
        this.millis = millis;
    }

    public static MediaTime fromMillis(long millis) {
        return new MediaTime(millis);
    }

    public long inMillis() {
        return millis;
    }

    /**
     * Plain long subtraction with no clamp, so the result can be negative: 1000ms minus 2500ms
     * gives -1500ms.
     */
    public MediaTime minus(MediaTime other) {
        return new MediaTime(millis - other.millis);
    }

    /**
     * False when other is null.
     */
    public boolean lessThan(MediaTime other) {
        return other != null && millis < other.millis;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by millisecond count alone, and hashCode matches it through Long.hashCode.
        return o instanceof MediaTime && ((MediaTime) o).millis == millis;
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
