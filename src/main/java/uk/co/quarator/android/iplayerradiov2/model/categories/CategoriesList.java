/*
 * Gson fills the categories field by reflection, as there is no setter.
 */
package uk.co.quarator.android.iplayerradiov2.model.categories;

import java.util.List;

public class CategoriesList
{
    private List<CategoryDeserialiser> categories;

    public List<CategoryDeserialiser> getCategories()
    {
        return categories;
    }
}
