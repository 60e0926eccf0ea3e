/*
 * Abstract history store: read the suggestions, record a search, clear everything, and register
 * listeners to be told of changes.
 */
package uk.co.quarator.searchsuggest.history;

public interface SearchHistory {
    public Suggestions getSuggestions();

    public void addSearch(String search);

    public void addListener(HistoryListener listener);

    public void clear();
}
