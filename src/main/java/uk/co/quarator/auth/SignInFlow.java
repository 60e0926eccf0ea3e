package uk.co.quarator.auth;

/**
 * Starts sign-in and reports the outcome through exactly one of the two callbacks.
 */
interface SignInFlow {
    void signIn(SignInCallback success, ErrorCallback error);

    interface SignInCallback {
        void invoke();
    }

    interface ErrorCallback {
        void onError(String reason);
    }
}
