/*
 * Callback that receives the full, freshly read suggestion list after the history changes.
 */
package uk.co.quarator.searchsuggest.history;

public interface HistoryListener {
    public void onHistoryChanged(Suggestions suggestions);
}
