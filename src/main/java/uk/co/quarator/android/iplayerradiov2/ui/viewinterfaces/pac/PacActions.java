/*
 * Callbacks for moving to the previous or the next entry.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

public interface PacActions {
    void onPacPrevious();

    void onPacNext();
}
