/*
 * Keeps a most-recent-first history of search terms, capped at ten entries, on top of
 * HistoryDatabase. Each change that actually happens re-reads the whole list and pushes it to
 * every registered listener. Listeners are never removed, and they run on whatever thread called
 * the mutating method.
 */
package uk.co.quarator.searchsuggest.history;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class SearchHistoryManager implements SearchHistory {

    private List<HistoryListener> listeners = new ArrayList<HistoryListener>();
    private final HistoryDatabase store;
    /**
     * The cap is checked once per addSearch, so each call trims at most one timestamp group.
     */
    private final int maxEntries = 10;

    public SearchHistoryManager(Context application) {
        store = new HistoryDatabase(application);
    }

    public void addSearch(String search) {
        // Trimming means " news " and "news" are stored as one term. A null search throws a
        // NullPointerException here.
        String term = search.trim();

        // Deleting first moves a repeated term to the top instead of duplicating it, ignoring
        // case.
        store.deleteTerm(term);

        store.insertTerm(term);

        // With ten stored terms, a new eleventh makes the count 11, which is over 10, so the
        // oldest is trimmed back to 10.
        if (count() > maxEntries) {
            store.trimOldest();
        }

        notifyListeners();
    }

    private void notifyListeners() {
        Suggestions suggestions = getSuggestions();
        for (HistoryListener listener: listeners) {
            listener.onHistoryChanged(suggestions);
        }
    }

    private long count() {
        return store.count();
    }

    public Suggestions getSuggestions() {
        return new Suggestions(store.getTerms());
    }

    public void clear() {
        // Skips the delete and the notification when there is nothing to clear.
        if (count() > 0) {
            store.clearAll();
            notifyListeners();
        }
    }

    @Override
    public void addListener(HistoryListener listener) {
        listeners.add(listener);
    }
}
