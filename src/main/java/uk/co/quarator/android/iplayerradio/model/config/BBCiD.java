/*
 * Groups the config's login and register endpoints, which Gson fills from the JSON fields with the
 * same names.
 */
package uk.co.quarator.android.iplayerradio.model.config;

/**
 * The sign-in endpoints of the config: the login page and the register page.
 */
public class BBCiD {

    private BBCiDEndpoint login;
    private BBCiDEndpoint register;

    public BBCiDEndpoint getLogin() {
        return login;
    }

    public BBCiDEndpoint getRegister() {
        return register;
    }

    /**
     * Adds nothing of its own to AssetBase.
     */
    public static class BBCiDEndpoint extends AssetBase {
    }
}
