/*
 * Station list contract: it shows loading, then station names as a String array, and reports a
 * selection as an int position. A failure view offers an onward-journey click, and a
 * go-to-downloads option can be hidden.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm;

import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;

public interface StationPickerView {
    void showLoading();
    void setOnFailureOnwardJourneyClickListener(FailedToLoadViewImpl.FailedToLoadListener listener);
    void setOnStationSelectedListener(StationSelectedListener listener);
    void setStations(String[] stationNames);
    void hideGoToDownloads();

    public interface StationSelectedListener {
        void onStationSelected(int position);
    }
}
