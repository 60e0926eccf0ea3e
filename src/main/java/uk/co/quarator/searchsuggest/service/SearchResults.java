/*
 * Iterable, index-addressable wrapper around a list of search results.
 */
package uk.co.quarator.searchsuggest.service;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SearchResults implements Iterable<SearchResult> {

    /**
     * Shared empty instance. Its list comes from Collections.emptyList, which rejects
     * modification.
     */
    public static final SearchResults EMPTY = new SearchResults(Collections.<SearchResult>emptyList());

    private final List<SearchResult> items;

    public SearchResults(List<SearchResult> items) {
        // Stores the given list without copying it.
        this.items = items;
    }

    public int size() {
        return items.size();
    }

    public SearchResult get(int index) {
        return items.get(index);
    }

    @Override
    public Iterator<SearchResult> iterator() {
        return items.iterator();
    }
}
