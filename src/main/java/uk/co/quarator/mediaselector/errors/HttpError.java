/*
 * A MediaSelectorError that also keeps the HTTP status code it was created with, which
 * getStatusCode returns.
 */
package uk.co.quarator.mediaselector.errors;

/**
 * The media selector answered with an HTTP error status.
 */
public class HttpError extends MediaSelectorError {
    private final int statusCode;

    public HttpError(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
