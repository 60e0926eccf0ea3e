/*
 * Receives search failures. NO_OP lets callers ignore them.
 */
package uk.co.quarator.searchsuggest.service;

public interface SearchFailureListener {

    /**
     * Shared stateless instance that discards every error.
     */
    public static final SearchFailureListener NO_OP = new SearchFailureListener() {
        @Override
        public void onSearchFailed(SearchError error) {
        }
    };

    public void onSearchFailed(SearchError error);
}
