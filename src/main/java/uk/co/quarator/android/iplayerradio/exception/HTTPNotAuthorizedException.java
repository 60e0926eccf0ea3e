/*
 * ServerErrorException subtype with no state of its own, so handlers can tell this case apart by
 * type; the constructors only forward message and cause.
 */
package uk.co.quarator.android.iplayerradio.exception;

public class HTTPNotAuthorizedException extends ServerErrorException {

    private static final long serialVersionUID = 2097660117199448824L;

    public HTTPNotAuthorizedException() {
    }

    public HTTPNotAuthorizedException(String detailMessage) {
        super(detailMessage);
    }

    public HTTPNotAuthorizedException(Throwable throwable) {
        super(throwable);
    }

    public HTTPNotAuthorizedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
