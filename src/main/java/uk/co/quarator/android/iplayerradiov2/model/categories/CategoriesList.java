package uk.co.quarator.android.iplayerradiov2.model.categories;

import java.util.List;

public class CategoriesList
{
    /**
     * Filled by Gson; stays null if the JSON has no categories field.
     */
    private List<Category> categories;

    public List<Category> getCategories()
    {
        // May return null when the field was absent from the JSON.
        return categories;
    }
}
