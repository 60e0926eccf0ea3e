/*
 * Callbacks for skipping forward or back.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

public interface PacSkipListener {
    void onSkipForward();

    void onSkipBack();
}
