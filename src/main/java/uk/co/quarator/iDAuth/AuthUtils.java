/*
 * Turns client settings into AuthDetails by copying client id, environment, display name, language
 * and scopes into a TokenRequestData; the one-argument form requests no registration and no
 * launching app.
 */
package uk.co.quarator.iDAuth;

public class AuthUtils {
    public static AuthDetails createAuthDetails(ClientConfig settings) {
        return createAuthDetails(settings, false, null);
    }

    public static AuthDetails createAuthDetails(ClientConfig settings, boolean isRegistration, String launchingApp) {
        return new TokenRequestData(
                settings.getClientId(),
                settings.getEnvironment(),
                settings.getDisplayName(),
                settings.getLanguage(),
                launchingApp,
                settings.getScopes(),
                isRegistration);
    }
}
