/*
 * Read-only view over an ordered list of suggestion terms, accessed by index.
 */
package uk.co.quarator.searchsuggest.history;

import java.util.ArrayList;
import java.util.List;

public final class Suggestions {
    List<String> terms = new ArrayList<String>();

    public Suggestions(List<String> terms) {
        // Keeps the caller's list itself rather than a copy, so the initial empty list is
        // replaced. A null list fails later in size or termAt.
        this.terms = terms;
    }

    public String termAt(int i) {
        return terms.get(i);
    }

    public int size() {
        return terms.size();
    }
}
