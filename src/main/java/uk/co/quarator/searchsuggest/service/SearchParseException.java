/*
 * Checked exception for a response that could not be turned into results.
 */
package uk.co.quarator.searchsuggest.service;

public final class SearchParseException extends Exception {
    public SearchParseException() {
    }

    /**
     * Keeps the underlying exception as the cause.
     */
    public SearchParseException(Exception e) {
        super(e);
    }

    public SearchParseException(String detailMessage, Exception exception) {
        super(detailMessage, exception);
    }
}
