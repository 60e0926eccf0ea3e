package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the cast companion library's TransientNetworkDisconnectionException: the session
 * is briefly cut off while it reconnects. Unchecked here, like NoConnectionException.
 */
public class TransientNetworkDisconnectionException extends RuntimeException {
    public TransientNetworkDisconnectionException() {
        super("cast session reconnecting");
    }
}
