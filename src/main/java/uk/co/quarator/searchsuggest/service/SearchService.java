/*
 * Single asynchronous operation: start a search and report its outcome through the request's
 * listeners.
 */
package uk.co.quarator.searchsuggest.service;

public interface SearchService<T> {
    void search(SearchRequest<T> request);
}
