/*
 * Groups a baseUrl, a path string and a Recipes object, exposed only through getters.
 */
package uk.co.quarator.android.iplayerradio.model.config;

public class Programmes {

    private String baseUrl;
    private String path;
    private Recipes recipes;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getPath() {
        return path;
    }

    public Recipes getRecipes() {
        return recipes;
    }

}
