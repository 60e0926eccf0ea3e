/*
 * Callback that receives the recomputed status each time a tracker broadcasts one.
 */
package uk.co.quarator.android.iplayerradiov2.application.msi;

public interface MsiStatusListener {
    void onStatusChanged(MsiStatus status);
}
