package uk.co.quarator.iDAuth;

/**
 * Receives the details needed to continue sign-in.
 */
public interface AuthCallback {

    /**
     * Called with the authorisation details to continue the sign in process
     *
     * @param authDetails an object representing the authorisation details
     */
    void onAuthDetails(AuthDetails authDetails);
}
