package uk.co.quarator.download;

/** Source of the current time in milliseconds. */
public interface Clock {
    /**
     * Milliseconds, used for elapsed-time arithmetic.
     */
    long now();
}
