/*
 * The station names come as a plain array; a choice is reported by its index in that array, and
 * closing goes to its own listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.stations;

/**
 * Panel listing the local radio stations by name, with a close button.
 */
public interface AllLocalRadioStationsView {

    void setLocalStations(String[] stations);

    void setOnLocalRadioStationSelectedListener(OnLocalRadioStationSelectedListener listener);

    void setOnCloseListener(OnCloseListener listener);
}
