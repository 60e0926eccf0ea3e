/*
 * Holds the parsed list of categories; getCategories returns null until something fills the list.
 */
package uk.co.quarator.android.iplayerradio.model.categories;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Category;

public class Categories {

    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
