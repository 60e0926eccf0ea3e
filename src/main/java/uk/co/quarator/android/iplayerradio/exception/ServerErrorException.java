/*
 * Covers failed reads from the server as well as error answers from it.
 */
package uk.co.quarator.android.iplayerradio.exception;

/**
 * The server could not be read, or answered with an error.
 */
public class ServerErrorException extends ModelProviderException {

    private static final long serialVersionUID = 1L;

    public ServerErrorException() {
        super();
    }

    /**
     * Used when there is only a message to give.
     */
    public ServerErrorException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Used to wrap an I/O or parsing failure and keep its cause.
     */
    public ServerErrorException(Throwable throwable) {
        super(throwable);
    }

    public ServerErrorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
