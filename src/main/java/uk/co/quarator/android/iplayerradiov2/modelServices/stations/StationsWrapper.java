/*
 * Holds a list of StationDeserialiser entries in the field services and returns it from
 * getStations.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.stations;

import java.util.List;

public final class StationsWrapper {
    private List<StationDeserialiser> services;

    public List<StationDeserialiser> getStations() {
        return services;
    }
}
