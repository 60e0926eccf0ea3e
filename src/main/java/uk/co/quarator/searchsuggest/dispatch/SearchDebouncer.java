package uk.co.quarator.searchsuggest.dispatch;

import uk.co.quarator.searchsuggest.service.SearchService;

/**
 * A factory facility for delaying and cancelling a search request
 */
public final class SearchDebouncer<T> {
    private final SearchPipeline<T> pipeline;

    /**
     * Creates a new debouncer for the supplied search service, with the supplied parameters
     *
     * @param searchService   The delegate search service
     * @param delayMillis     The desired search delay in milliseconds
     */
    public static <T> SearchDebouncer<T> create(SearchService<T> searchService, int delayMillis, Scheduler scheduler) {
        return new SearchDebouncer<>(searchService, delayMillis, scheduler);
    }

    private SearchDebouncer(SearchService<T> searchService, int delayMillis, Scheduler scheduler) {
        pipeline = new SearchPipeline<>(delayMillis, scheduler, searchService);
    }


    /**
     * Attempts to perform a search, after the predefined delay. If another search request is made
     * prior to this delay elapsing, it will be pre-empted. The search cannot be prevented from
     * reaching the SearchService once commenced.
     * <p/>
     * Only the last search is permitted through to the core SearchService.
     *
     * @param searchRequest The search to dispatch
     */
    public void searchDelayed(PendingSearch<T> searchRequest) {
        pipeline.scheduleSearch(searchRequest);
    }

    /**
     * Searches without regard to the current debounce or pending search requests. This
     * search will pre-empt any pending requests.
     *
     * @param searchRequest The search request
     */
    public void searchNow(PendingSearch<T> searchRequest) {
        pipeline.searchImmediately(searchRequest);
    }
}
