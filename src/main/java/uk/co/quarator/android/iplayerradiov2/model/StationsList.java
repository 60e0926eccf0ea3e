/*
 * Wraps a list of stations and offers index access, iteration, and lookup by StationId or
 * StationKey, throwing a checked exception when a lookup finds nothing.
 */
package uk.co.quarator.android.iplayerradiov2.model;

import java.util.Iterator;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationKey;

public final class StationsList implements Iterable<Station> {
    /**
     * The list passed in is stored and handed out by getStations as it is, so outside changes to
     * it show up here.
     */
    private final List<Station> stations;

    public List<Station> getStations() {
        return stations;
    }

    public static class StationNotFoundException extends Exception { }

    public StationsList(final List<Station> stations) {
        this.stations = stations;
    }

    public int getStationCount() {
        return stations.size();
    }

    public Station getStation(final int i) {
        return stations.get(i);
    }

    @Override
    public Iterator<Station> iterator() {
        return stations.iterator();
    }

    /**
     * A linear scan returns the first station whose isStation matches, so any later duplicate is
     * never reached, and an empty list always throws.
     */
    public Station getStation(final StationId stationId) throws StationNotFoundException {
        for (Station station : stations) {
            if (station.isStation(stationId)) {
                return station;
            }
        }
        throw new StationNotFoundException();
    }

    public Station getStation(final StationKey stationKey) throws StationNotFoundException {
        for (Station station : stations) {
            if (station.isStation(stationKey)) {
                return station;
            }
        }
        throw new StationNotFoundException();
    }
}
