/*
 * Copies a stations list, keeping at most its first 17 stations in their order.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util;

import java.util.ArrayList;

import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;

public class StationsLists {

    @Deprecated
	public static ArrayList<Station> truncateStationsTo17(final StationsList stations) {
		final ArrayList<Station> result = new ArrayList<>();
		for (Station station : stations) {
			result.add(station);
			// The size check runs after each add, so the loop stops as soon as 17 stations are
			// held; shorter lists, including empty ones, are copied whole.
			if (result.size() >= 17) break;
		}
		return result;
	}
	
    @Deprecated
	public static StationsList truncateStationsListTo17(final StationsList s) {
		return new StationsList(truncateStationsTo17(s));
	}
}
