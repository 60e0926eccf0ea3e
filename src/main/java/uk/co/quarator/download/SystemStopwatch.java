/*
 * Measures time with a Clock: start stores clock.now(), and elapsed subtracts that stored reading
 * from the current one. Starting at 1000 and reading at 1250 gives 250.
 */
package uk.co.quarator.download;

public class SystemStopwatch implements Stopwatch {
    final Clock clock;
    long startTime;

    public SystemStopwatch(Clock clock) {
        this.clock = clock;
    }

    @Override
    public long elapsed() {
        return clock.now() - startTime;
    }

    @Override
    public void start() {
        startTime = clock.now();
    }
}
