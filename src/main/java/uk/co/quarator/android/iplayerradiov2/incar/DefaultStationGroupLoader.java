/*
 * Fetches the full station list through a ServiceTask run on the given TaskQueue. Each visible
 * station then becomes a SearchResult that plays it live and matches its long title, its short
 * title and any hard-coded alternative names. Non-local stations are always included, while local
 * ones are kept only when they appear in the user's local-station list. The callback receives the
 * built list on success, which may be empty, or null when the task raises an exception.
 */
package uk.co.quarator.android.iplayerradiov2.incar;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationType;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations.MyLocalStationService;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public class DefaultStationGroupLoader implements StationGroupLoader {

    private final TaskQueue context;
    private StationsServices stationsServices;
    private MyLocalStationService myLocalStations;

    public DefaultStationGroupLoader(ModelServices modelServices, MyLocalStationService myLocalStations, TaskQueue context) {
        this.context = context;
        this.stationsServices = modelServices.getStationsServices();
        this.myLocalStations = myLocalStations;
    }

    @Override
    public void loadStationGroups(final String act, final ResultCallback callback) {
        // A fresh task is created for each call, and this class keeps no result between calls.
        ServiceTask<StationsList> stationsTask = stationsServices.createStationsTask(context);
        stationsTask.whenFinished(new ServiceTask.WhenFinished() {
            @Override
            public void whenFinished(Object result) {
                // The untyped result is cast to StationsList, so any other result type would throw
                // ClassCastException here.
                onStationsReceived((StationsList) result);
            }

            public void onStationsReceived(StationsList stations) {
                buildStationGroups(act, stations, callback);
            }
        });

        stationsTask.onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception e) {
                // Failure is reported as null, which callers must tell apart from the empty list
                // sent when no station is visible.
                callback.onResults(null);
            }
        });

        stationsTask.doWhile(ServiceTask.alwaysTrue);
        stationsTask.start();
    }

    private void buildStationGroups(String act, StationsList stations, ResultCallback callback) {
        // The first pass filters and the second builds one SearchResult per kept station, keeping
        // the order of the stations list.
        List<Station> visibleStations = new ArrayList<>();
        for (Station station : stations.getStations()) {
            if (isVisibleStation(station)) {
                visibleStations.add(station);
            }
        }

        List<SearchResult> searchResults = new ArrayList<>();

        if (!visibleStations.isEmpty()) {
            for (Station station : visibleStations) {

                LiveStationAction action = new LiveStationAction(station.getId());
                SearchResult playMediaGroup = new SearchResult(action);
                // Queries are added as long title, then short title, then alternatives, and
                // duplicates are not removed here.
                playMediaGroup.addQuery(station.getLongTitle());
                playMediaGroup.addQuery(station.getShortTitle());

                // Null means the station has no extra names, so the loop below is skipped.
                List<String> alternativeTitles = getAlternativeTitles(station.getId());
                if (alternativeTitles != null) {
                    for (String alternativeTitle : alternativeTitles) {
                        playMediaGroup.addQuery(alternativeTitle);
                    }
                }

                searchResults.add(playMediaGroup);
            }
        }

        callback.onResults(searchResults);
    }

    private List<String> getAlternativeTitles(StationId stationId) {
        List<String> alternativeTitles = null;
        // Only these two station ids have extra names; every other id falls through and yields
        // null, and each call builds a new list.
        switch (stationId.stringValue()) {
            case "bbc_6music":
                alternativeTitles = new ArrayList<>();
                alternativeTitles.add("6 Music");
                break;
            case "bbc_radio_five_live":
                alternativeTitles = new ArrayList<>();
                alternativeTitles.add("Radio 5");
                break;
        }

        return alternativeTitles;
    }

    //local radio services are only visible if the user has them set as a local station
    private boolean isVisibleStation(Station station) {
        if (station.getStationType() == StationType.Local) {
            // Scans the user's local stations by index and compares ids with equals; for example,
            // a local station absent from that list returns false and is dropped.
            for (int i = 0; i < myLocalStations.getCount(); i++) {
                if (myLocalStations.getStationId(i).equals(station.getId())) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }
}
