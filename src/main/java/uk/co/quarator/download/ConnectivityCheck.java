/*
 * Declares a single boolean check, isConnected, for implementations to answer.
 */
package uk.co.quarator.download;

public interface ConnectivityCheck {
    boolean isConnected();
}
