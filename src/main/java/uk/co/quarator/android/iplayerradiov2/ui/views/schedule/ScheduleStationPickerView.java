/*
 * Contract for a station picker. The host sets how many stations exist and which one is selected,
 * gets a callback with the position of a tapped station, and gets a hook each time an item is
 * bound.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.schedule;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.schedule.ScheduleController;

public interface ScheduleStationPickerView {

    interface StationSelectedListener {
        /**
         * The position is the adapter index of the tapped station.
         */
        void onStationSelected(int position);
    }

    void setScheduleStationSelectedListener(StationSelectedListener listener);

    void setStationListCount(int count);

    void setSelectedStation(int position);

    void setViewWillAppearListener(ItemEventListener<ScheduleController> listener);
}
