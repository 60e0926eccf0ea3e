package uk.co.quarator.android.iplayerradio.categories;

import uk.co.quarator.android.iplayerradio.model.Category;

/**
 * Interface definition for a (listener) callback when a category is selected or deselected.
 *
 */
public interface OnCategorySelectedListener
{
    /**
     * The flag is true when the category becomes selected and false when it is deselected.
     */
    void onCategorySelected(Category category, boolean selected);
}
