/*
 * Receives the outcome of a successful search.
 */
package uk.co.quarator.searchsuggest.service;

public interface ResultListener<T> {
    void onSearchResult(T result);
}
