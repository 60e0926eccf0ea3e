/*
 * Signals a missing network connection, apart from failures of the server itself.
 */
package uk.co.quarator.android.iplayerradio.exception;

/**
 * No network connection; ModelProviderTask counts it as an offline error.
 */
public class NotConnectedException extends ModelProviderException {

    private static final long serialVersionUID = 1L;

    public NotConnectedException() {
        super();
    }

    /**
     * Wraps the lower-level failure that showed the connection was missing.
     */
    public NotConnectedException(Throwable throwable) {
        super(throwable);
    }
}
