/*
 * ModelProviderException subtype whose constructors all take a cause, with an optional message; it
 * has no no-argument constructor.
 */
package uk.co.quarator.android.iplayerradio.exception;

public class RequestUnificationException extends ModelProviderException {

    private static final long serialVersionUID = -1689010776387069351L;

    public RequestUnificationException(Throwable cause) {
        super(cause);
    }
    
    public RequestUnificationException(String message, Throwable cause) {
        super(message,cause);
    }
}
