/*
 * Converts subclass-supplied expiry durations for the available, completed and played events into
 * absolute times by adding the event time, e.g. 1000 plus 500 gives 1500.
 */
package co.uk.miraria.downloader.expiry;

public abstract class Expiry {

    public long getOnAvailableExpiryTime(long time) {
        return getOnAvailableExpiry() + time;
    }

    public long getOnCompletedExpiryTime(long time) {
        return getOnCompletedExpiry() + time;
    }

    public long getOnPlayedExpiryTime(long time) {
        return getOnPlayedExpiry() + time;
    }

    abstract protected long getOnAvailableExpiry();

    abstract protected long getOnCompletedExpiry();

    abstract protected long getOnPlayedExpiry();

}
