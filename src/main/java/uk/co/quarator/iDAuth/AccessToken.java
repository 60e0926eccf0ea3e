package uk.co.quarator.iDAuth;

/**
 * Token identifying the user, with its expiry time.
 */
public interface AccessToken {

    /**
     * Get the access token identifying the user
     *
     * @return a string representing the access token.
     */
    String getToken();

    /**
     * Get the time when the token expires
     *
     * @return the time when the token expires
     */
    long getExpiresAt();

    /**
     * Get the legacy token
     *
     * @return a string representing the legacy token
     */
    @Deprecated
    String getLegacyToken();
}
