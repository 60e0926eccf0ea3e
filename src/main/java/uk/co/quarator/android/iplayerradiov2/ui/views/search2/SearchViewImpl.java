/*
 * Builds the search screen from one layout: a support SearchView, a results list, a history list
 * and a SearchViewOverlay that can put a snapshot in place of the search field. Typed and
 * submitted text flows through QueryTextListener to the query and empty-field listeners, and the
 * controller drives the results list through ResultsDelegate. The delegate's setCurrentCount
 * records the result count. That count decides whether the overlay shows the live field with the
 * keyboard (no results) or a still image, and it is saved and restored with the view state.
 * Overlay work begins on attach and stops on detach.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.search2;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.SortableListView;
import uk.co.quarator.android.iplayerradiov2.ui.e.search.SearchHistoryView;
import uk.co.quarator.android.iplayerradiov2.ui.e.search.SearchResultsView;
import uk.co.quarator.android.iplayerradiov2.ui.e.search.SearchView2;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;

public class SearchViewImpl extends RelativeLayout implements SearchView2 {
    private final SearchView searchView;
    private final SearchResultsViewImpl searchResultsListView;
    /**
     * The object handed out by getSearchResultsView; it forwards list calls to
     * searchResultsListView.
     */
    private final ResultsDelegate resultsDelegate;

    private SearchQueryListener searchQueryListener;
    private SearchFieldEmptyListener searchFieldEmptyListener;
    private final SearchViewOverlay resultsOverlay;
    private SearchHistoryView searchHistoryView;
    /**
     * Number of results currently in the list; 0 keeps the overlay enabled, and the value survives
     * recreation through onSaveInstanceState.
     */
    private int currentCount = 0;
    private View loadingSpinner;

    public SearchViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        resultsOverlay = new SearchViewOverlay();
        resultsDelegate = new ResultsDelegate();
        LayoutInflater.from(context).inflate(R.layout.m_search_view, this, true);

        searchView = (SearchView) findViewById(R.id.search_view);
        // Keeps the field expanded as an edit box rather than collapsed to a search icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(true);
        // Starts hidden; the overlay's first pre-draw makes it visible or replaces it with a
        // snapshot.
        searchView.setVisibility(INVISIBLE);

        searchView.setQueryHint(context.getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new QueryTextListener());

        // The cast assumes the layout's search_list_view is a SearchResultsViewImpl and
        // search_history is a SearchHistoryView; any other type throws ClassCastException here.
        searchResultsListView = (SearchResultsViewImpl) findViewById(R.id.search_list_view);
        searchHistoryView = (SearchHistoryView) findViewById(R.id.search_history);
        // Enabled matches currentCount being 0, so a fresh screen opens with the live field
        // focused and the keyboard raised.
        resultsOverlay.setEnabled(true);
        // The overlay watches the field's parent for draws and adds its snapshot image to that
        // same parent.
        resultsOverlay.setParentView((ViewGroup) searchView.getParent());
        resultsOverlay.setSearchView(searchView);
        loadingSpinner = findViewById(R.id.search_box_loading_spinner);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state in a Bundle beside the result count so both come back
        // together.
        Bundle bundle = new Bundle();
        bundle.putInt("result_count", currentCount);
        bundle.putParcelable("child_state", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Expects the Bundle written by onSaveInstanceState. The overlay flag is recomputed from
        // the restored count before the parent state is restored, so the next pre-draw check uses
        // it.
        Bundle bundle = (Bundle) parcelable;
        currentCount = bundle.getInt("result_count", 0);
        updateResultsOverlay();
        Parcelable state = bundle.getParcelable("child_state");
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers a one-shot pre-draw check that picks the live field or a snapshot; detaching
        // removes it if it has not fired yet.
        resultsOverlay.attach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resultsOverlay.detach();
    }

    @Override
    public void setSearchQueryListener(SearchQueryListener listener) {
        searchQueryListener = listener;
    }

    @Override
    public void setSearchFieldEmptyListener(SearchFieldEmptyListener listener) {
        searchFieldEmptyListener = listener;
    }

    @Override
    public SearchResultsView getSearchResultsView() {
        return resultsDelegate;
    }

    @Override
    public SearchHistoryView getSearchHistoryView() {
        return searchHistoryView;
    }

    @Override
    public void showResults() {
        searchHistoryView.showHistory();
        searchResultsListView.setVisibility(GONE);
    }

    @Override
    public void showHistory() {
        searchHistoryView.hideHistory();
        searchResultsListView.setVisibility(VISIBLE);
    }

    @Override
    public void setSearchTerm(String searchTerm) {
        // Passing true also submits the term, so it reaches onQueryTextSubmit and the query
        // listener just like typed input.
        searchView.setQuery(searchTerm, true);
    }

    private void updateResultsOverlay() {
        // Example: a count of 0 enables the overlay, so the live field gets focus at the overlay's
        // pending pre-draw. A count of 12 disables it, so unless the field has focus a snapshot
        // replaces it.
        resultsOverlay.setEnabled(currentCount == 0);
    }

    /**
     * Presents the results list as a SearchResultsView; sort, play-all and settings calls are
     * ignored, and every other call forwards to searchResultsListView.
     */
    private class ResultsDelegate implements SearchResultsView {
        @Override
        public void showLoading() {
            searchResultsListView.showLoading();
        }

        @Override
        public void setHasSortOptions(boolean hasSortOptions) {
            // no-op
        }

        @Override
        public void setHasPlayAll(boolean hasPlayAll) {
            // no-op
        }

        @Override
        public void setSortOptions(List<SortOption> sortOptionList) {
            // no-op
        }

        @Override
        public void setHasPlayAllAndSortBar(boolean hasPlayAllAndSortBar) {
            // no-op
        }

        @Override
        public void showContent() {
            searchResultsListView.showContent();
        }

        @Override
        public void showError() {
            searchResultsListView.showError();
        }

        @Override
        public void setRetryClickListener(FailedToLoadView.RetryListener listener) {
            searchResultsListView.setRetryClickListener(listener);
        }

        @Override
        public void setGoToDownloadsClickListener(FailedToLoadView.GoToDownloadsListener listener) {
            searchResultsListView.setGoToDownloadsClickListener(listener);
        }

        @Override
        public void show() {
            searchResultsListView.show();
        }

        @Override
        public void setListViewTopPadding(int paddingRes) {
            searchResultsListView.setListViewTopPadding(paddingRes);
        }

        @Override
        public void setSettingsClickListener(SortableListView.SettingsClickListener listener) {
            // no-op
        }

        @Override
        public void scrollToTop() {
            searchResultsListView.scrollToTop();
        }

        @Override
        public void setCurrentViewAtCenter(int position) {
            searchResultsListView.setCurrentViewAtCenter(position);
        }

        @Override
        public void setScrollListener(ScrollableListView.ScrollListener scrollListener) {
            searchResultsListView.setScrollListener(scrollListener);
        }

        @Override
        public void setHasFixedSize(boolean hasFixedSize) {
            searchResultsListView.setHasFixedSize(hasFixedSize);
        }

        @Override
        public void setSelectedSortIndex(int index) {
            // no-op
        }

        @Override
        public void onItemsRemoved(int stringResource) {
            searchResultsListView.onItemsRemoved(stringResource);
        }

        @Override
        public void showEnd() {
            searchResultsListView.showEnd();
        }

        @Override
        public void clear() {
            searchResultsListView.clear();
        }

        @Override
        public void showLoadingMore() {
            searchResultsListView.showLoadingMore();
        }

        @Override
        public void setPlayAllClickListener(SortableListView.PlayAllClickListener playAllClickListener) {
            // no-op
        }

        @Override
        public void hideLoadingMore() {
            searchResultsListView.hideLoadingMore();
        }

        @Override
        public void setOnBindViewListener(PagedListView.BindViewListener<ListScreenView> listener) {
            searchResultsListView.setOnBindViewListener(listener);
        }

        @Override
        public void setOnViewScrollListener(PagedListView.ViewScrollListener listener) {
            searchResultsListView.setOnViewScrollListener(listener);
        }

        @Override
        public void setTotalCount(int totalCount) {
            searchResultsListView.setTotalCount(totalCount);
        }

        @Override
        public void setCurrentCount(int currentCount) {
            // Only this forwarded call also updates the screen's own state, keeping the overlay
            // flag and the saved count in step with the list.
            SearchViewImpl.this.currentCount = currentCount;
            updateResultsOverlay();
            searchResultsListView.setCurrentCount(currentCount);
        }

        @Override
        public void onItemsInserted(int count) {
            searchResultsListView.onItemsInserted(count);
        }
    }

    @Override
    public void clearSearch() {
        loadingSpinner.setVisibility(VISIBLE);
    }

    @Override
    public void dismissKeyboard() {
        loadingSpinner.setVisibility(INVISIBLE);
    }

    private class QueryTextListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (searchQueryListener != null) {
                searchQueryListener.onSearchQuerySubmitted(query);
            }
            searchView.clearFocus();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // An empty query reports onSearchFieldEmptied; any other text is sent as a changed
            // query, followed by onSearchFieldCleared. Both listeners must be set before typing,
            // since neither is null-checked here.
            if (query.isEmpty()) {
                searchFieldEmptyListener.onSearchFieldEmptied();
            } else {
                searchQueryListener.onSearchQueryChanged(query);
                searchFieldEmptyListener.onSearchFieldCleared();
            }
            return false;
        }
    }
}
