/*
 * Static helpers over StationSelection lists: they map entries to page types and find entry
 * positions, returning -1 when nothing matches.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.stations;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.common.PageType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;

public final class StationListUtils {

    public static List<PageType> toStations(List<StationSelection> stations) {
        // The output keeps the input's order and size.
        List<PageType> pageTypes = new ArrayList<PageType>(stations.size());
        for (StationSelection station : stations) {
            pageTypes.add(station.getPageType());
        }
        return pageTypes;
    }

    /**
     * Returns the position of the first local radio page entry, not of a selected item.
     */
    public static int indexOfFirstSelected(List<StationSelection> items) {
        int index = 0;
        for (StationSelection item : items) {
            if (item.isLocalRadioPage()) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public static int indexOfStation(StationId id, List<StationSelection> items) {
        int index = -1;
        // There is no early exit, so with duplicate ids the index of the last match is returned.
        for (int i = 0; i < items.size(); i++) {
            StationSelection item = items.get(i);
            if (item.getStationId().equals(id)) {
                index = i;
            }
        }
        return index;
    }
}
