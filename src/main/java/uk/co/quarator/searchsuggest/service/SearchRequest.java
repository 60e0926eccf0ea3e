/*
 * Immutable carrier of a query and its two callbacks, passed along the SearchService chain.
 * Wrappers such as ThreadHoppingSearchService rebuild it with new listeners around the originals.
 */
package uk.co.quarator.searchsuggest.service;

/**
 * A 'lightweight' wrapper around a search request
 */
public class SearchRequest<T> {
    private final String query;
    private final ResultListener<T> resultListener;
    private final SearchFailureListener errorListener;

    public SearchRequest(String query, ResultListener<T> resultListener, SearchFailureListener errorListener) {
        this.query = query;
        this.resultListener = resultListener;
        this.errorListener = errorListener;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Calls the listener directly on the current thread. Any change of thread happens in the
     * listener itself.
     */
    public void deliverResult(T result)  {
        resultListener.onSearchResult(result);
    }

    public void deliverError(SearchError error) {
        errorListener.onSearchFailed(error);
    }
}
