package uk.co.quarator.download;

/** Invoked before the next running download is promoted to the current slot. */
public interface Trigger {
    /**
     * Called on each promotion before the store saves the download.
     */
    void refresh();
}
