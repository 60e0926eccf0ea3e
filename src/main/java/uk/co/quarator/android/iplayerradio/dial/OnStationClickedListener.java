/*
 * Declares a single callback that receives the integer id of a clicked station.
 */
package uk.co.quarator.android.iplayerradio.dial;

public interface OnStationClickedListener {
    void onStationClicked(int stationId);
}
