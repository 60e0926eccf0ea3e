/*
 * Holds two endpoint templates, loggedIn and loggedOut; PlaylisterEndpoint adds nothing to
 * AssetBase, so each behaves exactly as its base class.
 */
package uk.co.quarator.android.iplayerradio.model.config;

public class Playlister {

    private PlaylisterEndpoint loggedIn;
    private PlaylisterEndpoint loggedOut;

    public PlaylisterEndpoint getLoggedIn() {
        return loggedIn;
    }

    public PlaylisterEndpoint getLoggedOut() {
        return loggedOut;
    }

    public static class PlaylisterEndpoint extends AssetBase {
    }

}
