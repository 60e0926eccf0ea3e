/*
 * Decides whether the signed-in token is close enough to expiry to need a refresh. A zero expiry,
 * or more than threshold milliseconds left, calls the success callback; otherwise, including an
 * expired token or no authorised user, onComplete is called. With a ten-minute threshold and five
 * minutes left, 300000 is not above 600000, so onComplete fires.
 */
package uk.co.quarator.auth;

import java.util.concurrent.TimeUnit;

import uk.co.quarator.iDAuth.AuthManager;
import uk.co.quarator.iDAuth.AuthUser;
import uk.co.quarator.iDAuth.NotAuthorisedException;

class CachedExpiryChecker implements SignOutFlow {

    private static final long ONE_MINUTE_MS = TimeUnit.MINUTES.toMillis(1);
    private final AuthManager authClient;
    private final long threshold;

    public CachedExpiryChecker(AuthManager authClient, long threshold) {
        this.authClient = authClient;
        this.threshold = threshold;
    }

    @Override
    public void checkExpiry(SignOutCallback successCallback, SignOutListener completionCallback) {
        try {
            AuthUser authUser = authClient.getAuthUser();
            long expiresAt = authUser.getExpiresAt();
            if (expiresAt == 0 || (expiresAt - System.currentTimeMillis()) > threshold) {
                successCallback.invoke();
                return;
            }
        } catch (NotAuthorisedException ignored) {
            // No user to authorise
        }
        completionCallback.onComplete();
    }
}
