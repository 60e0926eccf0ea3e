/*
 * View contract for a category list: the presenter supplies Categories, marks one as selected by
 * string id, and receives picks through a CategorySelectedListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Categories;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.CategorySelectedListener;

public interface CategoriesView {
    void setCategories(Categories categories);
    void setCategorySelectedListener(CategorySelectedListener listener);
    void setSelectedCategory(String id);
}
