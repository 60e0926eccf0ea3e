/*
 * One category node: id, key, title and type, plus its child categories.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.categories;

import uk.co.quarator.android.iplayerradiov2.model.categories.CategoryType;

public interface Category {

    Categories getChildCategories();

    String getId();

    String getTitle();

    String getKey();

    CategoryType getType();

}
