/*
 * ServerErrorException subtype that also records an integer status code; every constructor takes
 * the code as its last argument and stores it, while message and cause go to the superclass.
 */
package uk.co.quarator.android.iplayerradio.exception;

public class HTTPErrorStatusException extends ServerErrorException {

    private static final long serialVersionUID = -1805134039268426941L;

    private int mStatusCode;

    public HTTPErrorStatusException(int statusCode) {
        super();
        mStatusCode = statusCode;
    }

    public HTTPErrorStatusException(String detailMessage, int statusCode) {
        super(detailMessage);
        mStatusCode = statusCode;
    }

    public HTTPErrorStatusException(Throwable throwable, int statusCode) {
        super(throwable);
        mStatusCode = statusCode;
    }

    public HTTPErrorStatusException(String detailMessage, Throwable throwable, int statusCode) {
        super(detailMessage, throwable);
        mStatusCode = statusCode;
    }
    
    /**
     * @return The HTTP status code for the exception
     */
    public int getStatusCode() {
        // Returns the code exactly as the constructor received it; there is no range check, so
        // zero or negative values come back unchanged.
        return mStatusCode;
    }
}
