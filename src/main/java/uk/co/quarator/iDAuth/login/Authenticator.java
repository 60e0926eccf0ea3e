/*
 * Contract for a login step that drives an authorization view and reports either the collected
 * cookies or an exception through a result listener.
 */
package uk.co.quarator.iDAuth.login;

import java.util.Map;

import uk.co.quarator.iDAuth.AuthDetails;
import uk.co.quarator.iDAuth.android.AuthorizationView;
import uk.co.quarator.iDAuth.callbacks.ErrorCallback;

public interface Authenticator {

    interface ResultListener {
        void onSuccess(Map<String, String> cookies);
        void onError(Exception exception);
    }

    /**
     * The outcome arrives asynchronously through resultListener, not as a return value.
     */
    void authenticate(AuthorizationView authorizationView, AuthDetails authDetails, ErrorCallback errorCallback, ResultListener resultListener);

}
