/*
 * Declares a search history panel that can be shown or hidden, reports clear-all and item
 * selection through listener types nested in SearchViewController2, and takes a result count.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.search;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search.SearchViewController2;

public interface SearchHistoryView {

    void showHistory();

    void hideHistory();

    void setClearAllSearchHistoryListener(SearchViewController2.ClearAllSearchHistoryListener listener);

    void setSearchHistoryItemSelectedListener(SearchViewController2.SearchHistoryItemSelectedListener listener);

    void setResultsCount(int maxSearchResultShown);

    /**
     * Callbacks receive each item as a SearchResultItemView.
     */
    void setViewWillAppearListener(ItemEventListener<SearchResultItemView> itemEventListener);
}
