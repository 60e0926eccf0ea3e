/*
 * Receives failures wrapped as AuthException from the WebView or the flow.
 */
package uk.co.quarator.iDAuth.callbacks;

import uk.co.quarator.iDAuth.AuthException;

public interface ErrorCallback {
    void onError(AuthException exception);
}
