package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

/**
 * <p>
 * Utility to get the url for the recipe based service, replacing the
 * recipe in the given base url.
 * </p>
 */
public final class RecipeUrl
{
    private String baseUrl;

    public RecipeUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    /**
     * Fills the "recipe" placeholder in the base url given to the constructor. No config params
     * are added.
     */
    public String forRecipe(String recipe)
    {
        return new UrlPattern(baseUrl).replace("recipe", recipe).build();
    }
}
