/*
 * Callback pair for a cast connection being made and lost.
 */
package uk.co.quarator.cast;

public interface ConnectionListener {
    void onConnected();
    void onDisconnected();
}
