/*
 * The search screen container, which combines a SearchView text box, a history view and a results
 * view, and switches between history and results. Query text events go to a
 * SearchQueryTextListener given this view, which can reach the package-private query listeners,
 * spinner methods and fields. Callers get results through a SearchResultsViewProxy wrapping this
 * view instead of the results view itself. resultCount survives saved state, and through
 * updateSearchBoxVisibility it decides whether the SearchBoxController shows the box: shown only
 * at zero.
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

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.views.search.SearchBoxController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchFieldEmptyListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchHistoryView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchQueryListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchResultsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchViewInterface;

public class SearchView2Impl extends RelativeLayout implements SearchViewInterface {
    private final SearchBoxController searchBoxController = new SearchBoxController();
    private final SearchResultsViewProxy searchResultsViewProxy = new SearchResultsViewProxy(this);

    /**
     * These listeners are package-private with no defaults, so they are null until set.
     */
    SearchQueryListener searchQueryListener;
    SearchFieldEmptyListener searchFieldEmptyListener;

    private SearchHistoryView historyView;
    final SearchResultsViewImpl2 resultsView;
    private View loadingSpinner;
    final SearchView searchView;

    /**
     * Only zero versus non-zero matters here. For example, 0 shows the search box and 5 hides it.
     */
    int resultCount = 0;

    public SearchView2Impl(Context context) {
        this(context, null);
    }

    public SearchView2Impl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView2Impl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.m_search_view2, this, true);

        searchView = (SearchView) findViewById(R.id.search_view);
        // Turning off iconified mode keeps the SearchView expanded as a text field instead of
        // collapsing it to an icon. It starts INVISIBLE, which keeps its layout space.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(true);
        searchView.setFocusableInTouchMode(true);
        searchView.setVisibility(INVISIBLE);
        searchView.setQueryHint(context.getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchQueryTextListener(this));

        resultsView = (SearchResultsViewImpl2) findViewById(R.id.search_list_view);

        historyView = (SearchHistoryView) findViewById(R.id.search_history);

        // The controller is set visible first and then given the SearchView's inflated parent as
        // its container, followed by the SearchView itself.
        searchBoxController.setSearchBoxVisible(true);
        searchBoxController.setContainer((ViewGroup) searchView.getParent());
        searchBoxController.setSearchView(searchView);

        loadingSpinner = findViewById(R.id.search_box_loading_spinner);
    }

    @Override protected Parcelable onSaveInstanceState() {
        // The superclass state is wrapped in a Bundle next to resultCount. onRestoreInstanceState
        // must read back the same two keys.
        Bundle savedState = new Bundle();

        savedState.putInt("result_count", resultCount);
        savedState.putParcelable("child_state", super.onSaveInstanceState());

        return savedState;
    }

    @Override protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the Bundle built by onSaveInstanceState. A missing count restores as 0,
        // which shows the search box before the children's state is restored.
        Bundle restoredState = (Bundle) state;

        resultCount = restoredState.getInt("result_count", 0);
        updateSearchBoxVisibility();
        super.onRestoreInstanceState(restoredState.getParcelable("child_state"));
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The controller's attached state follows this view's window attachment, and the detach
        // mirrors it.
        searchBoxController.onAttached();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        searchBoxController.onDetached();
    }

    @Override public void setSearchQueryListener(SearchQueryListener queryListener) {
        searchQueryListener = queryListener;
    }

    @Override public void setSearchFieldEmptyListener(SearchFieldEmptyListener fieldEmptyListener) {
        searchFieldEmptyListener = fieldEmptyListener;
    }

    @Override public SearchResultsView getSearchResultsView() {
        return searchResultsViewProxy;
    }

    @Override public SearchHistoryView getSearchHistoryView() {
        return historyView;
    }

    @Override
    public void showSearchHistory() {
        // historyView.show can leave history hidden when it has no entries. hideAll also hides
        // every child state of the results view, so showSearchResults later shows an empty panel
        // until a results state method runs.
        historyView.show();
        resultsView.setVisibility(View.GONE);
        resultsView.hideAll();
    }

    @Override
    public void showSearchResults() {
        historyView.hide();
        resultsView.setVisibility(View.VISIBLE);
    }

    @Override public void setSearchTerm(String searchTerm) {
        // Passing submit as true fires the query-submit callback as well as setting the text.
        searchView.setQuery(searchTerm, true);
    }

    void updateSearchBoxVisibility() {
        searchBoxController.setSearchBoxVisible(resultCount == 0);
    }

    void showSpinner() {
        loadingSpinner.setVisibility(View.VISIBLE);
    }

    void hideSpinner() {
        // INVISIBLE rather than GONE keeps the spinner's layout space, so nearby views do not
        // shift.
        loadingSpinner.setVisibility(View.INVISIBLE);
    }
}
