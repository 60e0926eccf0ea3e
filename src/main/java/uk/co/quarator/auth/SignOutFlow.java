package uk.co.quarator.auth;

/**
 * Starts sign-out; the listener is told when the flow finishes.
 */
interface SignOutFlow {
    void signOut(SignOutCallback onSuccess, SignOutListener onErrorListener);

    interface SignOutCallback {
        void invoke();
    }


    interface SignOutListener {
        void onComplete();
    }
}
