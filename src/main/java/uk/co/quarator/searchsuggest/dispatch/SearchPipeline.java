/*
 * Debounces searches by keeping one current PendingSearch and letting only that request reach the
 * SearchService or deliver an outcome. A new request, whether delayed or immediate, first finishes
 * the current one and replaces it. The delayed runnable checks on firing that its request is still
 * current. Each callback from the service passes through a RequestGuard, which drops outcomes for
 * any request that is no longer current.
 */
package uk.co.quarator.searchsuggest.dispatch;

import uk.co.quarator.searchsuggest.service.ResultListener;
import uk.co.quarator.searchsuggest.service.SearchError;
import uk.co.quarator.searchsuggest.service.SearchFailureListener;
import uk.co.quarator.searchsuggest.service.SearchRequest;
import uk.co.quarator.searchsuggest.service.SearchService;

/**
 * A stage in the search request pipeline which delays the submission of a request, allowing
 * further search requests (that should super-cede), to cancel them.
 */
public class SearchPipeline<T> {
    private Scheduler scheduler;
    private SearchService<T> searchService;
    /**
     * The current request, or null once it has delivered or been cancelled. Every check uses
     * reference identity, so resubmitting the same PendingSearch object still counts as current.
     */
    private PendingSearch<T> pending;
    private final int delayMillis;

    public SearchPipeline(int delayMillis, Scheduler scheduler, SearchService<T> searchService) {
        this.scheduler = scheduler;
        this.delayMillis = delayMillis;
        this.searchService = searchService;
    }

    public void scheduleSearch(PendingSearch<T> request) {
        // Finishing the old request before replacing it gives it a chance to clean up. Its guard
        // will reject any later outcome.
        cancelPending();

        pending = request;
        final SearchRequest<T> searchRequest = buildRequest(request);

        scheduler.postDelayed(new Runnable() {
                                  // The request is captured when the runnable is built. It fires
                                  // after delayMillis and searches only if no other request has
                                  // replaced it in the meantime.
                                  final PendingSearch<T> current = pending;

                                  @Override
                                  public void run() {
                                      // For example, if A is scheduled and B is scheduled 100 ms
                                      // later with a 300 ms delay, A's runnable sees pending == B
                                      // and does nothing. Only B reaches the service.
                                      if (current == pending) {
                                          searchService.search(searchRequest);
                                      }
                                  }
                              },
                delayMillis);
    }

    public void searchImmediately(PendingSearch<T> request) {
        cancelPending();
        pending = request;
        // Skips the scheduler, but still sets pending so that this request's guard accepts its
        // outcome.
        searchService.search(buildRequest(request));
    }

    private SearchRequest<T> buildRequest(PendingSearch<T> request) {
        RequestGuard<T> guard = new RequestGuard<>(request);
        // One guard serves as both listeners, so success and failure pass through the same
        // currency check.
        return new SearchRequest<>(request.getQuery(), guard, guard);
    }

    private void cancelPending() {
        if (pending!=null) {
            pending.finish();
            pending = null;
        }
    }

    private class RequestGuard<T> implements SearchFailureListener, ResultListener<T> {
        private final PendingSearch<T> request;

        public RequestGuard(PendingSearch<T> request) {
            this.request = request;
        }

        @Override
        public void onSearchResult(T result) {
            if (isCurrent()) {
                request.deliverResult(result);
                // Clearing pending after delivery stops cancelPending from later calling finish on
                // a request that has already completed.
                pending = null;
            }
        }

        @Override
        public void onSearchFailed(SearchError error) {
            if (isCurrent()) {
                request.deliverError(error);
                pending = null;
            }
        }

        private boolean isCurrent() {
            // Compares with the pipeline's pending field, read at the moment the callback runs.
            return request == pending;
        }
    }
}
