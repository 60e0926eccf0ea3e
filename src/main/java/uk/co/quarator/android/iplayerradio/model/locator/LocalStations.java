/*
 * Holds a list of stations, returned unchanged by getStations.
 */
package uk.co.quarator.android.iplayerradio.model.locator;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Station;

public class LocalStations {
	private List<Station> stations;
	
	public List<Station> getStations() {
		return stations;
	}

}
