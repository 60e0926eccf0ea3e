/*
 * Decorates another SearchService so that the search runs on one executor and its outcome is
 * delivered on another. The caller's request is wrapped in a new SearchRequest whose listeners
 * re-post each callback through resultExecutor before passing it on to the original listeners.
 */
package uk.co.quarator.searchsuggest.service;

import java.util.concurrent.Executor;

public class ThreadHoppingSearchService<T> implements SearchService<T> {
    private final SearchService<T> delegate;
    private final Executor searchExecutor;
    private final Executor resultExecutor;

    public ThreadHoppingSearchService(SearchService<T> delegate, Executor searchExecutor, Executor resultExecutor) {
        this.delegate = delegate;
        this.searchExecutor = searchExecutor;
        this.resultExecutor = resultExecutor;
    }

    @Override
    public void search(SearchRequest<T> request) {
        // The query is kept, and only the listeners are replaced with hopping versions.
        SearchRequest<T> wrappedRequest = new SearchRequest<T>(request.getQuery(), wrapResultListener(request), wrapErrorListener(request));
        dispatchSearch(wrappedRequest);
    }

    private void dispatchSearch(final SearchRequest<T> wrappedRequest) {
        // search returns at once, and the delegate is called later on searchExecutor.
        searchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.search(wrappedRequest);
            }
        });
    }

    private ResultListener<T> wrapResultListener(final SearchRequest<T> request) {
        return new ResultListener<T>() {
            @Override
            public void onSearchResult(final T result) {

                // The result is handed over to resultExecutor, for example a HandlerExecutor on
                // the UI thread, before the original listener sees it.
                resultExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        request.deliverResult(result);
                    }
                });
            }
        };
    }


    private SearchFailureListener wrapErrorListener(final SearchRequest<T> request) {
        return new SearchFailureListener() {
            @Override
            public void onSearchFailed(final SearchError error) {

                resultExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        request.deliverError(error);
                    }
                });
            }
        };
    }
}
