/*
 * Receives the flow's outcome on the UI thread; a failure arrives as onCancel.
 */
package uk.co.quarator.iDAuth.android;

public interface AuthorizationListener {
    void onSuccess();

    void onCancel();
}
