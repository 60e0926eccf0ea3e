/*
 * The callback takes no arguments, so the listener must know which panel closed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.stations;

/**
 * Told when a panel has been closed.
 */
public interface OnCloseListener {
    void onClose();
}
