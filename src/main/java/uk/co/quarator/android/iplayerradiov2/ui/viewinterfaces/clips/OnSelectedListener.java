/*
 * The callback takes no argument, so the listener must know which list it serves.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips;

/**
 * Told when the show-all button of a list of clips is pressed.
 */
public interface OnSelectedListener {
    void onShowAllSelected();
}
