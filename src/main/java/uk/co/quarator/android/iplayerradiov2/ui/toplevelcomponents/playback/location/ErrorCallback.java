/*
 * Receives the exception that ends an unsuccessful location request.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.location;

public interface ErrorCallback {
    void onError(Exception exception);
}
