package uk.co.quarator.android.iplayerradio.categories;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Category;

/**
 * Receives the outcome of a categories request, either the list or a failure signal.
 */
public interface CategoriesAware {
    void onCategoriesReceived(List<Category> categories);

    /**
     * Called when the request for retrieving the list of Categories has failed
     */
    void onRetrieveCategoriesFailed();
}
