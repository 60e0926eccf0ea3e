package uk.co.quarator.auth;

/**
 * Refreshes the token and reports the outcome through exactly one of the two callbacks.
 */
interface SignInFlow {
    void refresh(SignInCallback success, ErrorCallback error);

    interface SignInCallback {
        void invoke();
    }

    interface ErrorCallback {
        void onError(String reason);
    }
}
