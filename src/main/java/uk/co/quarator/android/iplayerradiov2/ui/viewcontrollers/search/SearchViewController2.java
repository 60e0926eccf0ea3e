/*
 * Controls the search screen by pairing a SearchViewController, which runs queries and fills the
 * results sub-view, with a SearchHistory of past terms. Messages from that controller pass through
 * a MessageBus that adds each SearchQueryMsg query to the history and hands other messages to the
 * caller's handler through setFallbackHandler. Binding the view wires up the query, empty-field
 * and history-list listeners. A history listener keeps the cached suggestions and the shown count
 * up to date. Saved state carries only the inner controller's state, wrapped in a private holder.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.OpenHelpMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SearchQueryMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.search.SearchHistoryView;
import uk.co.quarator.android.iplayerradiov2.ui.e.search.SearchResultItemView;
import uk.co.quarator.android.iplayerradiov2.ui.e.search.SearchView2;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.searchsuggest.history.HistoryListener;
import uk.co.quarator.searchsuggest.history.SearchHistory;
import uk.co.quarator.searchsuggest.history.Suggestions;

public final class SearchViewController2 extends BaseViewController {


    private static final String TAG = "h";
    private final MessageHandler messageHandler;
    private final SearchViewController searchController;
    private final SearchHistory searchHistory;
    /**
     * Holds the suggestions last passed to showResultsCount. The history list's row binder reads
     * terms from it by position, so it must be set before the list asks for rows.
     */
    private Suggestions searchResults;

    /**
     * A single reused holder returned by getState; each call overwrites its one field instead of
     * making a new object.
     */
    private final SavedState state = new SavedState();

    @Override
    public void onViewInflated(Object view) {
        // Assumes the inflated view is a SearchView2; any other type fails here with
        // ClassCastException.
        bindSearchView((SearchView2) view);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // The inner controller is destroyed too, since it is bound to the results view inside this
        // screen.
        searchController.onViewDestroyed();
    }

    public SearchViewController2(Dependencies dependencies, MessageHandler messageHandler, String presetQuery, StatsReporter statsReporter) {
        super(dependencies);

        // The handler is wrapped before the inner controller is built, so that controller sends
        // its messages through the history-recording bus. The bus reads searchHistory only when a
        // message arrives, so that field being assigned further down still works as long as no
        // SearchQueryMsg is sent before the constructor finishes.
        this.messageHandler = wrapMessages(messageHandler);

        searchController = new SearchViewController(dependencies, this.messageHandler, new SearchViewController.SearchCallbacks() {
            @Override
            public void onSearchStarted() {
                // These callbacks can arrive when no view is bound, so each one checks hasView
                // before touching it.
                if (hasView()) {
                    ((SearchView2) getView()).clearSearch();
                }
            }

            @Override
            public void onSearchFinished() {
                if (hasView()) {
                    ((SearchView2) getView()).dismissKeyboard();
                }
            }
        }, presetQuery, statsReporter);


        this.searchHistory = dependencies.getSearchSuggestService();

    }

    /**
     * Wraps the given handler so that search queries are also added to the search history.
     */
    public MessageHandler wrapMessages(MessageHandler messageHandler) {

        // A new bus is made on each call. Its SearchQueryMsg handler stores the query text in the
        // history, and the given handler is registered as the fallback.
        MessageBus messageBus = new MessageBus();
        messageBus.addHandler(SearchQueryMsg.class, new MessageBus.Handler2<SearchQueryMsg>() {
            @Override
            public void handle(SearchQueryMsg message) {
                searchHistory.addSearch(message.getQuery());
            }
        });
        messageBus.setFallbackHandler(messageHandler);
        return messageBus;
    }

    public void bindSearchView(SearchView2 searchView) {
        // The outer view is registered with the base class first, so getView returns it for the
        // listeners and for loadSearchHistory.
        super.onViewInflated(searchView);
        // Only the results sub-view goes to the inner controller; the search field and the history
        // list stay with this class.
        searchController.bindView(searchView.getSearchResultsView());

        //if empty, revert to history.


        searchView.setSearchFieldEmptyListener(new SearchView2.SearchFieldEmptyListener() {
            // When the field is emptied, the results pane is shown and the inner query is cleared.
            // When the field is cleared, the history pane is shown instead.
            @Override
            public void onSearchFieldEmptied() {
                ((SearchView2) getView()).showResults();
                searchController.clearQuery();
            }

            @Override
            public void onSearchFieldCleared() {

                ((SearchView2) getView()).showHistory();
            }
        });

        // Runs after super.onViewInflated, so the history wiring can reach the view.
        loadSearchHistory();

        searchView.setSearchQueryListener(new SearchView2.SearchQueryListener() {
            @Override
            public void onSearchQueryChanged(String query) {

                // Each change runs an incremental search but adds nothing to history; only
                // submitted queries are saved below.
                searchController.searchIncremental(query);

            }

            @Override
            public void onSearchQuerySubmitted(String query) {
                searchController.search(query);
                searchHistory.addSearch(query);

            }
        });
    }

    private void loadSearchHistory() {
        // Seeds searchResults and the shown count from the current history before the row binder
        // below can read from it.
        showResultsCount(searchHistory.getSuggestions());
        //populate from history

        boolean hasResults = searchController.hasResults();
        boolean hasHistory = searchHistory.getSuggestions().size() > 0;

        // With no search results yet and at least one history entry, showResults is called. With
        // results, or with an empty history, the view is left as it is.
        if ((!hasResults) && (hasHistory)) {
            ((SearchView2) getView()).showResults();
        }

        // Keeps the cached suggestions and the shown count in step with each history change
        // reported by the listener.
        searchHistory.addListener(new HistoryListener() {
            @Override
            public void onHistoryChanged(Suggestions newSearches) {
                showResultsCount(newSearches);
            }
        });
        if (getView() != null) {
            SearchHistoryView searchHistoryView = ((SearchView2) getView()).getSearchHistoryView();
            searchHistoryView.setViewWillAppearListener(new ItemEventListener<SearchResultItemView>() {
                @Override
                public void onItemEvent(SearchResultItemView view, int position) {
                    // Rows are filled from the cached searchResults, so position indexes the
                    // suggestions last given to showResultsCount; only position 0 is flagged as
                    // first.
                    view.setTextString(searchResults.termAt(position));
                    view.setIsFirstInList(position == 0);
                }
            });
            searchHistoryView.setClearAllSearchHistoryListener(new ClearAllSearchHistoryListener() {
                @Override
                public void onClearAll() {
                    // After the history is cleared, the history pane is shown again.
                    searchHistory.clear();
                    ((SearchView2) getView()).showHistory();
                }
            });

            searchHistoryView.setSearchHistoryItemSelectedListener(new SearchHistoryItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    // Reads the term from a fresh getSuggestions call rather than from the cache,
                    // puts it in the search field, then dispatches OpenHelpMessage to the wrapped
                    // handler.
                    String term = searchHistory.getSuggestions().termAt(position);
                    ((SearchView2) getView()).setSearchTerm(term);
                    messageHandler.handle(new OpenHelpMessage());
                }
            });
        }
    }

    private void showResultsCount(Suggestions newSearches) {
        searchResults = newSearches;
        // With no view bound, the suggestions are still cached but the count is not shown.
        if (getView() != null) {
            ((SearchView2) getView()).getSearchHistoryView().setResultsCount(newSearches.size());
        }
    }

    @Override
    public Object getState() {
        // Refreshes the holder with the inner controller's current state on each call.
        state.state = searchController.getState();
        return state;
    }

    @Override
    public void restoreState(Object savedState) {
        // A null saved state leaves the inner controller untouched. A non-null one must be a
        // SavedState from getState, or the cast fails.
        if (savedState != null) {
            SavedState previous = (SavedState) savedState;
            searchController.restoreState(previous.state);
        }
    }

    public void updatePlayedItem(PlayableId playable) {
        searchController.updatePlayedItem(playable);
    }

    private class SavedState {
        public Object state;
    }

    /**
     * Gets the position of a selected history row; NONE is a do-nothing default.
     */
    public interface SearchHistoryItemSelectedListener {
        SearchHistoryItemSelectedListener NONE = new SearchHistoryItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {

            }
        };

        void onItemSelected(int position);
    }

    /**
     * Gets a request to clear all history; NONE is a do-nothing default.
     */
    public interface ClearAllSearchHistoryListener {
        ClearAllSearchHistoryListener NONE = new ClearAllSearchHistoryListener() {
            @Override
            public void onClearAll() {

            }
        };

        void onClearAll();
    }

}
