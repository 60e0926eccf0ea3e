/*
 * Turns a JSON string taken from the given string provider into a CategoriesList using a default
 * Gson instance.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.categories;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.GsonStringTransformerBase;
import uk.co.quarator.android.iplayerradiov2.model.categories.CategoriesList;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class CategoriesListTransformer extends GsonStringTransformerBase<CategoriesList>
{
    public CategoriesListTransformer(final CachableProvider<String> stringProvider)
    {
        super(stringProvider);
    }

    @Override
    protected Gson createGson()
    {
        // Default settings with no custom adapters or naming policy, so JSON keys must match field
        // names such as categories.
        return new GsonBuilder().create();
    }

    @Override
    @NotNull
    protected CategoriesList transformString(String string)
    {
        final CategoriesList categoriesList = getGson().fromJson(string, CategoriesList.class);

        // Gson's fromJson returns null for empty input, so empty content becomes a JSON syntax
        // error here instead of a null result.
        if(categoriesList == null)
        {
            throw new JsonSyntaxException("Failed to create CategoriesList from json");
        }

        return categoriesList;
    }
}
