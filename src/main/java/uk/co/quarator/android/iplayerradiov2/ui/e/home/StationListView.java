/*
 * Declares a station list fed with PageType items and a ProgrammeLoader for images, with plays and
 * item clicks reported through two separate listeners.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.home;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.ui.common.PageType;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeLoader;

public interface StationListView {

    /**
     * Play clicks and item clicks are separate callbacks, and both identify the station only by
     * its list position.
     */
    interface StationPlayClickListener {
        void onStationPlayClicked(int position);
    }

    interface StationItemClickListener {
        void onStationClicked(int position);
    }

    void setItems(List<PageType> items);

    void clearStations();

    void setStationImageProvider(ProgrammeLoader progammeInfoProvider);

    void setOnStationPlayClickListener(StationPlayClickListener stationItemPlayClickListener);

    void setOnStationClickListener(StationItemClickListener StationItemClickListener);

}
