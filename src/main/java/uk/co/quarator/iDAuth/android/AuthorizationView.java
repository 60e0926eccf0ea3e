/*
 * The contract AuthorizationFlow drives: load shows an account page wired to callbacks, and the
 * outcome comes back through onSuccess or onFailure.
 */
package uk.co.quarator.iDAuth.android;

import uk.co.quarator.iDAuth.callbacks.AuthCallback;
import uk.co.quarator.iDAuth.callbacks.ErrorCallback;

public interface AuthorizationView {
    void load(String accountUrl, String accountId, AuthCallback authCallback, ErrorCallback errorCallback);

    void onFailure();

    void onSuccess();
}
