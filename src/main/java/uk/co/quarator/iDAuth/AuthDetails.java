package uk.co.quarator.iDAuth;

import java.util.List;

/**
 * Details handed to the sign-in flow.
 */
public interface AuthDetails {

    /**
     * The client id Guid
     *
     * @return a string representing the valid Guid
     */
    String getClientId();

    /**
     * The user friendly name
     *
     * @return a user friendly string.
     */
    String getDisplayName();

    /**
     * The origin the request comes from.
     */
    String getOrigin();

    /**
     * The callback url
     *
     * @return a string representing the callback url
     */
    String getCallbackUrl();

    /**
     * The scopes requested.
     */
    List<String> getScopes();

    /**
     * True when the flow should register a new account rather than sign in.
     */
    boolean isRegistration();

    String getEnvironment();

    String getLanguage();
}
