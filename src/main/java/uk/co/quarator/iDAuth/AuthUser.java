package uk.co.quarator.iDAuth;

/**
 * Details of the signed-in user, taken from the stored tokens.
 */
public interface AuthUser {

    /**
     * Get user comscore id
     *
     * @return a String of the user comscore id.
     */
    String getComscoreId();

    /**
     * Check if the user is a core user
     *
     * @return true if the user is a core user otherwise false
     */
    boolean isCoreUser();

    /**
     * Get the time when the token/user expires
     *
     * @return the time when the token/user expires
     */
    long getExpiresAt();
}
