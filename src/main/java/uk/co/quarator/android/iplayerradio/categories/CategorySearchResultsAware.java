package uk.co.quarator.android.iplayerradio.categories;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;

/**
 * Receives category search results as episodes, or a failure signal.
 */
public interface CategorySearchResultsAware {
    void onCategorySearchResultsReceived(List<Episode> programmesInCategory);

    /**
     * Called when the request for retrieving the list of Categories has failed
     */
    void onRetrieveCategoriesFailed();
}
