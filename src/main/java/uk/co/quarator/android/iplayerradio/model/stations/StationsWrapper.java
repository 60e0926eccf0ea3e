/*
 * Holds the station services list that is read back through getStations.
 */
package uk.co.quarator.android.iplayerradio.model.stations;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Station;

public class StationsWrapper {
	private List<Station> services;
	
	public List<Station> getStations() {
		return services;
	}
}
