package uk.co.quarator.iDAuth;

public interface AuthManager {

    /**
     * Check if the user is signed in or not.
     *
     * @return true if an access token is present {@link AccessToken}
     */
    boolean isSignedIn();

    /**
     * Signs a user in
     */
    void signIn();

    /**
     * Starts the sign-in flow; this first runs a logout for that flow.
     */
    void launchSignIn();

    void launchRegistration();

    /**
     * Like signIn, but asks for registration details.
     */
    void register();

    void addListener(AuthListener listener);

    /**
     * Get Headers required to make an authenticated request.
     *
     * @return AuthHeaders object from which you can retrieve X-Authentication-Provider and Authorization headers
     * @throws NotAuthorisedException If you are not signed in.
     */
    AuthHeaders getAuthHeaders() throws NotAuthorisedException;

    /**
     * Fetches the AuthUser object.
     *
     * @return an AuthUser object containing information about the user who is signed in.
     * @throws NotAuthorisedException If you are not signed in.
     */
    AuthUser getAuthUser() throws NotAuthorisedException;

    /**
     * Results and failures are reported to the listener passed in.
     */
    void refresh(AuthStateListener listener);

}
