/*
 * Receives a seek target position as a long.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

public interface PacSeekListener {
    void onSeek(long seekPosition);
}
