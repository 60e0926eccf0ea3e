/*
 * Checked ModelProviderException subtype with no state of its own, so callers can catch it by
 * type; its four constructors pass message and cause straight through.
 */
package uk.co.quarator.android.iplayerradio.exception;

public class FileCacheIOException extends ModelProviderException {

    private static final long serialVersionUID = -3584898741861974341L;

    public FileCacheIOException() {
    }

    public FileCacheIOException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FileCacheIOException(String detailMessage) {
        super(detailMessage);
    }

    public FileCacheIOException(Throwable throwable) {
        super(throwable);
    }

}
