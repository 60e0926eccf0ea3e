/*
 * Declares a search screen that switches between results and history, exposes a sub-view for each,
 * and reports query changes, submissions and field emptying through listeners.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.search;

public interface SearchView2 {

    void setSearchQueryListener(SearchQueryListener listener);

    void setSearchTerm(String searchTerm);

    void setSearchFieldEmptyListener(SearchFieldEmptyListener searchFieldEmptyListener);

    void clearSearch();

    void showResults();

    void showHistory();

    SearchHistoryView getSearchHistoryView();

    SearchResultsView getSearchResultsView();

    void dismissKeyboard();

    interface SearchQueryListener {

        void onSearchQueryChanged(String searchTerm);

        void onSearchQuerySubmitted(String searchTerm);

    }

    /**
     * Emptied and cleared are separate callbacks, so a caller can react to each differently.
     */
    interface SearchFieldEmptyListener {

        void onSearchFieldEmptied();

        void onSearchFieldCleared();
    }

}
