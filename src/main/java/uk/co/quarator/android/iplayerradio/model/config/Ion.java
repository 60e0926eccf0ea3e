/*
 * Holds the recipe value that Gson reads from the config.
 */
package uk.co.quarator.android.iplayerradio.model.config;

/**
 * The ion settings of the config: the recipe that ion feed requests name.
 */
public class Ion {

    private String recipe;

    public String getRecipe() {
        return recipe;
    }
}
