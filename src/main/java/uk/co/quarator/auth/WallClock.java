/*
 * Supplies the current time as wall-clock milliseconds since the epoch.
 */
package uk.co.quarator.auth;

class WallClock implements Clock {

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
