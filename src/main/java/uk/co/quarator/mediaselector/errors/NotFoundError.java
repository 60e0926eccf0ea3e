/*
 * An HttpError whose status code is always fixed at 404.
 */
package uk.co.quarator.mediaselector.errors;

/**
 * The media selector has no selection for the media (HTTP 404).
 */
public class NotFoundError extends HttpError {
    public NotFoundError(String message) {
        super(404, message);
    }
}
