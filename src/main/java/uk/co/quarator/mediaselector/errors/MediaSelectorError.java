/*
 * A checked exception at the root of the selection errors; one constructor also keeps an
 * underlying cause for callers to inspect.
 */
package uk.co.quarator.mediaselector.errors;

/**
 * A request that gave no selection: the fetch failed or the document could not be read.
 */
public class MediaSelectorError extends Exception {
    public MediaSelectorError(String message) {
        super(message);
    }

    public MediaSelectorError(String message, Throwable cause) {
        super(message, cause);
    }
}
