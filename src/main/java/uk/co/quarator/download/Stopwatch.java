/*
 * Measures time since start through elapsed, in the units its implementation uses.
 */
package uk.co.quarator.download;

public interface Stopwatch {
    long elapsed();
    void start();
}
