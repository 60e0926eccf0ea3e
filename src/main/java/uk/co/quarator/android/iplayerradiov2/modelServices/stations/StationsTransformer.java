/*
 * Turns a raw stations JSON response into a StationsList. getCachable takes the string from the
 * wrapped provider and parses it with Gson into a StationsWrapper. It then converts each
 * StationDeserialiser into a Station, adding fill and line colours looked up by station id. The
 * model is returned through Cachable.withValue, carrying the string's cache metadata. On a JSON
 * parse failure the request is reported as invalid to the string provider before a
 * ClientDataException is thrown.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.stations;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ClientDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationColoursList;
import uk.co.quarator.android.iplayerradiov2.model.StationType;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationKey;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;

public final class StationsTransformer implements CachableProvider<StationsList> {

    private CachableProvider<String> stringProvider;
    private StationColoursListProvider stationColoursListProvider;
    private Gson gson;

    public StationsTransformer(final StationColoursListProvider stationColoursListProvider, final CachableProvider<String> stringProvider) {
        this.stationColoursListProvider = stationColoursListProvider;
        this.stringProvider = stringProvider;
        // A plain Gson with no registered adapters. sub_type therefore stays a String and is
        // mapped to StationType per station in createStation.
        gson = new GsonBuilder().create();
    }

    @Override
    public Cachable<StationsList> getCachable(FeedRequest request) throws BaseDataException {
        Cachable<String> stringCachable = stringProvider.getCachable(request);
        String json = stringCachable.value;
        // Colours are fetched once per call, before parsing, and shared by every station in the
        // list.
        StationColoursList stationColoursList = stationColoursListProvider.getColours();
        try {
            StationsWrapper stationsList = gson.fromJson(json, StationsWrapper.class);
            List<StationDeserialiser> stationDeserialisers = stationsList.getStations();
            // The parse can succeed yet leave the wrapper without a list. That case is reported as
            // a ClientDataException instead of failing later in the loop.
            if (stationDeserialisers == null) {
                throw new ClientDataException("No stations list found in StationsWrapper");
            }
            // Pre-sized to the parsed count. Stations keep the order they had in the JSON.
            List<Station> stations = new ArrayList<Station>(stationDeserialisers.size());
            for (StationDeserialiser stationDeserialiser : stationDeserialisers) {
                stations.add(createStation(stationDeserialiser, stationColoursList));
            }

            StationsList model = new StationsList(stations);
            // The model inherits the cache metadata of the string it was built from, so both share
            // the same validity.
            return Cachable.withValue(stringCachable, model);

        } catch (JsonParseException e) {
            // The request is marked invalid before the exception is thrown.
            responseInvalid(request);
            throw new ClientDataException("Error transforming StationsWrapper from JSON", e);
        }
    }

    private static StationType getStationType(StationDeserialiser stationDeserialiser){
        return StationTypeDeserializer.getStationType(stationDeserialiser.getStationType());
    }

    private static Station createStation(StationDeserialiser stationDeserialiser, StationColoursList stationColoursList) {
        Station station = new Station();
        String id = stationDeserialiser.getId();
        station.setId(new StationId(id));
        station.setCategories(stationDeserialiser.getCategories());
        // Wrapped in a StationOutletId even when the JSON had no default_outlet and the value is
        // null.
        station.setDefaultOutlet(new StationOutletId(stationDeserialiser.getDefaultOutlet()));
        // An unrecognised sub_type gives a null StationType on the station.
        station.setStationType(getStationType(stationDeserialiser));
        station.setShortTitle(stationDeserialiser.getShortTitle());
        station.setLongTitle(stationDeserialiser.getRawTitle());
        station.setTwitterAccount(stationDeserialiser.getTwitterAccount());
        // Colours are looked up by the raw id string from the JSON, not by the StationId object.
        station.setHexFillColour(stationColoursList.getFillColour(id));
        station.setHexLineColour(stationColoursList.getLineColour(id));
        // When the JSON had no key, the key wrapped here is the empty-string default from
        // StationDeserialiser.
        station.setStationKey(new StationKey(stationDeserialiser.getKey()));

        return station;
    }

    @Override
    public void responseInvalid(FeedRequest request) {
        // Invalidation is delegated entirely to the string provider, because this class holds no
        // state of its own about the response.
        stringProvider.responseInvalid(request);
    }

    /**
     * StationsFeed supplies the colours through this interface, reading them from config on each
     * call.
     */
    public interface StationColoursListProvider {
        StationColoursList getColours();
    }
}
