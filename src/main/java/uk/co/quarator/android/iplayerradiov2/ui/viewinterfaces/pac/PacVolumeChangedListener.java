/*
 * Receives a changed volume value as an int.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

public interface PacVolumeChangedListener {

    void onVolumeChangedValue(int onVolumeChangedListener);
}
