/*
 * Wraps a single Main entry, readable only through its getter.
 */
package uk.co.quarator.android.iplayerradio.model.config;

public class Recipes {

    private Main main;

    public Main getMain() {
        return main;
    }
    
}
