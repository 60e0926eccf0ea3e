/*
 * Resolves a station key from a deep link to a station screen. It loads the full stations list
 * asynchronously and looks the key up in that list. The StationsListProvider supplies the
 * ServiceTask, and the router attaches failure and success callbacks, passes the shared condition
 * through doWhile, and starts it. Results go to the StationNavigator: showStation on a match,
 * showNotFound when the load has no data or the key is absent, and showError for any other load
 * failure.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.deeplink;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationKey;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

final class StationDeepLinkRouter {

    private static final String TAG = StationDeepLinkRouter.class.getCanonicalName();

    private final StationNavigator navigator;
    private final ServiceTask.Condition condition;
    private final StationsListProvider stationsListProvider;

    StationDeepLinkRouter(final ServiceTask.Condition condition, final StationsListProvider stationsListProvider, final StationNavigator navigator) {
        this.condition = condition;
        this.stationsListProvider = stationsListProvider;
        this.navigator = navigator;
    }

    /**
     * Loads the whole list on every call, and the key is matched against it locally in
     * openStation.
     */
    public void resolveStation(final StationKey stationKey) {
        stationsListProvider.loadStations()
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception ex) {
                        // A DetailedDataException from the list load is reported the same way as a
                        // key that is missing from a list that did load.
                        if (ex instanceof DetailedDataException) {
                            navigator.showNotFound();
                        } else {
                            navigator.showError();
                        }
                    }
                })
                .whenFinished(new ServiceTask.WhenFinished<StationsList>() {
                    @Override
                    public void whenFinished(StationsList result) {
                        onStationsLoaded(result);
                    }

                    public void onStationsLoaded(StationsList stations) {
                        openStation(stations, stationKey);
                    }
                })
                .doWhile(condition)
                .start();
    }

    private void openStation(StationsList stations, StationKey stationKey) {
        // A key absent from the list surfaces as StationNotFoundException. It is caught here,
        // logged at debug level, and turned into showNotFound.
        try {
            Station station = stations.getStation(stationKey);
            // The navigator is given the matched station's StationId, not the key that was used to
            // find it.
            navigator.showStation(station.getId());
        } catch (StationsList.StationNotFoundException e) {
            Logger.debug(TAG, stationKey.toString() + " not found!");
            navigator.showNotFound();
        }
    }

    interface StationNavigator {
        void showStation(StationId stationId);

        void showNotFound();

        void showError();
    }

    interface StationsListProvider {
        ServiceTask<StationsList> loadStations();
    }
}
