/*
 * Gives a span in milliseconds, which Clock uses as a handler delay.
 */
package uk.co.quarator.smpan.time;

/**
 * Supplies a time span in milliseconds, such as a refresh interval or a timeout.
 */
public interface TimeSource {
    long getTime();
}
