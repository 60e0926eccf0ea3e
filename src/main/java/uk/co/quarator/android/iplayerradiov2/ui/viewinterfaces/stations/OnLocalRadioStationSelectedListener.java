/*
 * The int is a list index, so the listener maps it back to the stations it supplied.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.stations;

/**
 * Told which local station was chosen, by its position in the list.
 */
public interface OnLocalRadioStationSelectedListener {
    void onLocalRadioStationSelected(int position);
}
