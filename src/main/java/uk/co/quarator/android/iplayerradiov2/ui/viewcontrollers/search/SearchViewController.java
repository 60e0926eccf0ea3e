/*
 * Drives the search screen. Typed or submitted text is trimmed and sent to a debouncing search
 * manager, to run now or delayed, but only when the trimmed text differs from the stored query and
 * a view is bound. Results become SearchResultEntry rows in a paged list controller whose binder
 * reads the query through a provider. Each started search calls onSearchStarted, and both the
 * result path and the failure path end with onSearchFinished. Saved state holds the query and the
 * list's own state, and when the list reports empty with a non-empty query the search is rerun at
 * once.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.searchsuggest.SearchResultItem;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.common.BitmapCache;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ModelListController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.searchsuggest.dispatch.PendingSearch;
import uk.co.quarator.searchsuggest.dispatch.SearchDebouncer;
import uk.co.quarator.searchsuggest.service.ResultListener;
import uk.co.quarator.searchsuggest.service.SearchError;
import uk.co.quarator.searchsuggest.service.SearchFailureListener;

public final class SearchViewController extends BaseViewController {

    public interface SearchCallbacks {
        public void onSearchStarted();
        public void onSearchFinished();

    }

    private final SearchDebouncer<List<SearchResultItem>> searchManager;
    private final ModelListController<SearchResultEntry> resultsList;
    private final MessageHandler messages;

    private final SearchCallbacks callbacks;
    /**
     * Starts empty, so the first non-blank query counts as new; text that trims to nothing matches
     * it and starts nothing.
     */
    private String query = "";

    @Override
    public void onViewInflated(Object view) {
        bindView((ErrorListView) view);
    }

    public SearchViewController(final Dependencies viewContext,
                                MessageHandler messageHandler,
                                SearchCallbacks callbacks,
                                String subtitle,
                                StatsReporter statsReporter) {
        super(viewContext);
        this.messages = messageHandler;
        this.callbacks = callbacks;

        BitmapCache imageMemoryCache = viewContext.getUiDelegate();
        searchManager = viewContext.getModelServices().getSearchServices().getSearchAsYouTypeManager(viewContext.getConfigProvider());
        // The provider reads the field at call time, so each bind sees the latest query.
        SearchResultsBinder binder = new SearchResultsBinder(viewContext, messageHandler, imageMemoryCache, new SearchResultsBinder.QueryProvider() {
            @Override
            public String getQuery() {
                return query;
            }
        }, subtitle, statsReporter);
        resultsList = new ModelListController<SearchResultEntry>(messageHandler, binder, new ModelListController.ListEmptyListener() {
            @Override
            public void onEmpty() {
                // An empty query has nothing to rerun, as after clearQuery.
                if (!query.isEmpty()) {
                    startSearch(query);
                }
            }
        }, false, viewContext);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Posts the query and the current item count as the view goes away.
        messages.handle(new SearchStateMsg(query, resultsList.itemCount()));
    }

    public void bindView(ErrorListView view) {
        // The base class binds first, then the list binds the same view.
        super.onViewInflated(view);
        resultsList.bindView(view);
    }

    public void search(final String query) {
        String trimmedQuery = query.trim();
        // For example, "  jazz " after "jazz" trims to "jazz", equals the stored query and starts
        // nothing. With no view bound, the new query is still stored but no search starts.
        if (isNewQuery(trimmedQuery)) {
            this.query = trimmedQuery;
            if(hasView()) {
                startSearch(trimmedQuery);
            }
        }
    }

    public void searchIncremental(final String query) {
        String trimmedQuery = query.trim();
        if (isNewQuery(trimmedQuery)) {
            this.query = trimmedQuery;
            if(hasView()) {
                startIncrementalSearch(trimmedQuery);
            }
        }
    }

    private boolean isNewQuery(String newQuery) {
        return !this.query.equals(newQuery);
    }

    private void startSearch(String query) {
        callbacks.onSearchStarted();
        searchManager.searchNow(buildSearchRequest(query));
    }

    private void startIncrementalSearch(String query) {
        callbacks.onSearchStarted();
        searchManager.searchDelayed(buildSearchRequest(query));
    }

    private PendingSearch<List<SearchResultItem>> buildSearchRequest(String query) {
        return new PendingSearch<List<SearchResultItem>>(query, new ResultListener<List<SearchResultItem>>() {
            @Override
            public void onSearchResult(List<SearchResultItem> items) {
                onResults(items);
            }

            public void onResults(List<SearchResultItem> suggestions) {
                // A non-empty result replaces the list with fresh entries, which drops any
                // programme or episode stored on old entries; an empty result clears the list.
                if (suggestions.size() != 0) {
                    List<SearchResultEntry> entries = new ArrayList<SearchResultEntry>(suggestions.size());
                    for(SearchResultItem suggestion: suggestions) {
                        entries.add(new SearchResultEntry(suggestion));
                    }
                    resultsList.setItems(entries);
                } else {
                    resultsList.clearItems();
                }
                callbacks.onSearchFinished();
            }
        }, new SearchFailureListener() {
            @Override
            public void onSearchFailed(SearchError error) {
                // On failure the list goes into its loading state rather than being cleared, and
                // onSearchFinished still fires, as on the success path.
                resultsList.startLoading();
                callbacks.onSearchFinished();
            }
        });
    }

    public void clearQuery() {
        // Resetting the query means typing the same text again counts as new; no search callbacks
        // fire here.
        query = "";
        resultsList.setItems(Collections.<SearchResultEntry>emptyList());
    }

    private class SavedState {
        public String query;
        public Object resultsState;
    }

    @Override
    public Object getState() {
        SavedState state = new SavedState();
        state.query = query;
        state.resultsState = resultsList.getState();
        return state;
    }

    @Override
    public void restoreState(Object state) {
        // A null state leaves the query and list unchanged; any state is cast to SavedState.
        if(state != null) {
            SavedState savedState = (SavedState) state;
            query = savedState.query;
            resultsList.restoreState(savedState.resultsState);
        }
    }

    public void updatePlayedItem(PlayableId id) {
        // Looks up the row by the played id's string form, compared against entry unique ids.
        resultsList.scrollToId(id.stringValue());
    }

    public boolean hasResults() {
        return resultsList.hasItems();
    }

    public static class SearchResultEntry implements UniqueId {

        public final SearchResultItem item;
        public Programme programme;
        public PodcastEpisode episode;

        public SearchResultEntry(SearchResultItem item) {
            this.item = item;
        }

        @Override
        public String getUniqueId() {
            // Once PodcastCellBinder stores an episode, the entry's id becomes the episode's
            // rather than the item's, so id lookups behave differently after that bind.
            if (episode != null) {
                return episode.getUniqueId();
            }
            return item.getUniqueId();
        }

    }

}
