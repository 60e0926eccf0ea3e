/*
 * A Clock reading wall-clock milliseconds from System.currentTimeMillis.
 */
package uk.co.quarator.download;

public class SystemClock2 implements Clock {
    @Override
    public long now() {
        return System.currentTimeMillis();
    }

}
