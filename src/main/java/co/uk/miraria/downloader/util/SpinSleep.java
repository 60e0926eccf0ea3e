/*
 * Sleeps more precisely than a single Thread.sleep. It sleeps in precision-sized steps while more
 * than the precision remains, then repeats Thread.sleep(0) until a deadline measured with
 * System.nanoTime.
 */
package co.uk.miraria.downloader.util;

public class SpinSleep {

    private static final long DEFAULT_SLEEP_PRECISION = 10;
    private static final long MILLI_NANO_FACTOR = 1000000L;

    private final long sleepPrecision;
    private final long sleepPrecisionNanos;

    public SpinSleep() {
        this(DEFAULT_SLEEP_PRECISION);
    }

    public SpinSleep(long precision) {
        sleepPrecision = precision;
        sleepPrecisionNanos = sleepPrecision * MILLI_NANO_FACTOR;
    }

    public void sleep(final long duration) throws InterruptedException {
        sleepNanos(duration * MILLI_NANO_FACTOR);

	}

    /**
     * Non-positive durations return at once. After each step the interrupt flag is checked and
     * cleared and turned into an InterruptedException. For example, 25 ms at 10 ms precision
     * sleeps about 10, 10, then spins the last 5.
     */
    public void sleepNanos(long nanoDuration) throws InterruptedException {
        if( nanoDuration > 0 ) {
            final long end = System.nanoTime() + nanoDuration;

            long timeLeft = nanoDuration;
            do {
                if (timeLeft > sleepPrecisionNanos) {
                    Thread.sleep(sleepPrecision);
                } else {
                    Thread.sleep(0);
                }

                timeLeft = end - System.nanoTime();

                // If we get interrupted, stop early by throwing
                if ( Thread.interrupted() ) {
                    throw new InterruptedException();
                }
            } while (timeLeft > 0);
        }
    }
}
