/*
 * Declares a station picker that is given a station count and an index to centre, and hands out
 * each item view through a will-appear listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.stationpicker;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;

public interface StationPickerView {

    void showLoading();

    void setNumberOfStations(int numberOfStations);

    void setIndexToCentre(int index);

    void setOnListItemWillAppearListener(ItemEventListener<StationPickerItemView> listener);

}
