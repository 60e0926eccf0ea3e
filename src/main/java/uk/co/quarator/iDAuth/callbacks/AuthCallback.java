/*
 * Receives a message string, here the redirect URL caught by the WebView.
 */
package uk.co.quarator.iDAuth.callbacks;

public interface AuthCallback {
    void onMessage(String message);
}
