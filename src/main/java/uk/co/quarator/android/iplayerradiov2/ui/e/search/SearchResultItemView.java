/*
 * Declares a search result row with text and a first-in-list flag.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.search;

public interface SearchResultItemView {

    void setTextString(String string);

    void setIsFirstInList(boolean isFirst);

}
