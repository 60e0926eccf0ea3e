/*
 * Pairs a query with its result and failure callbacks and with a completion task, so the pipeline
 * can deliver an outcome or end the request early. The callbacks and the task are independent, and
 * finish does not call either listener.
 */
package uk.co.quarator.searchsuggest.dispatch;

import uk.co.quarator.searchsuggest.service.ResultListener;
import uk.co.quarator.searchsuggest.service.SearchError;
import uk.co.quarator.searchsuggest.service.SearchFailureListener;

/**
 * A 'heavyweight' wrapper around a search request, providing a means to know when a request has finished,
 * and to cancel them.
 */
public class PendingSearch<T> {
    private final String query;
    private final ResultListener<T> resultListener;
    private final SearchFailureListener errorListener;
    /**
     * Run by finish; SearchPipeline calls finish only when a newer request replaces this one.
     */
    private final Task completion;

    public PendingSearch(String query, ResultListener<T> resultListener, SearchFailureListener errorListener) {
        // With no completion task, finishing the request does nothing.
        this(query, resultListener, errorListener, Task.NO_OP);
    }

    public PendingSearch(String query, ResultListener<T> resultListener, SearchFailureListener errorListener, Task completion) {
        this.query = query;
        this.resultListener = resultListener;
        this.errorListener = errorListener;
        this.completion = completion;
    }

    public String getQuery() {
        return query;
    }

    public void deliverResult(T result) {
        resultListener.onSearchResult(result);
    }

    public void deliverError(SearchError error) {
        errorListener.onSearchFailed(error);
    }

    /**
     * Runs the task on each call, so calling finish twice runs the task twice.
     */
    public void finish() {
        completion.perform();
    }

}
