/*
 * Immutable span of time held as milliseconds, built from seconds (times 1000) or from
 * milliseconds; equality and hashing use only that millisecond count.
 */
package uk.co.quarator;

public class Duration {
    public static final Duration ZERO = Duration.ofSeconds(0);
    private final long millis;

    private Duration(long millis) {
        this.millis = millis;
    }

    public static Duration ofSeconds(long seconds) {
        return new Duration(1000 * seconds);
    }

    public static Duration ofMillis(long millis) {
        return new Duration(millis);
    }

    public long getMillis() {
        return millis;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Duration) {
            return ((Duration) obj).millis == this.millis;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, the same mix Long.hashCode uses, so equal
        // durations hash alike.
        return (int) (millis ^ (millis >>> 32));
    }

    @Override
    public String toString() {
        return millis + " milliseconds";
    }
}
