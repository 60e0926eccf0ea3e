package uk.co.quarator.auth;

/**
 * Checks whether the token needs refreshing: the callback is told when it does not, the
 * listener when it does.
 */
interface SignOutFlow {
    void checkExpiry(SignOutCallback onSuccess, SignOutListener onErrorListener);

    interface SignOutCallback {
        void invoke();
    }


    interface SignOutListener {
        void onComplete();
    }
}
