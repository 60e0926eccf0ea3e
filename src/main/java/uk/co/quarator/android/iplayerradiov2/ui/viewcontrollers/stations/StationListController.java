/*
 * Loads the stations list through StationsServices and turns it into the ordered StationSelection
 * entries that a StationListView shows on the home view. Each load shows the home view's spinner.
 * On success the view switches to its stations display, and on failure it shows its failed-to-load
 * view, whose retry posts a RetryMsg and loads again. The entries are the national and regional
 * stations in list order, then the local stations from MyLocalStationService that are found in the
 * result, then one local radio page entry. Selection queries and changes go straight to the
 * StationListView.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.stations;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationType;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations.MyLocalStationService;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RetryMsg;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.error.FailedToLoadController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.servicestatus.ServiceStatusViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.StatefulViewController;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView.RetryListener;

public final class StationListController extends BaseViewController {

    /**
     * The view side this controller fills: it receives the built entries together with the raw
     * list, the message handler, and selection calls.
     */
    public interface StationListView extends StatefulViewController<HomeView> {
        public void showStationItems(List<StationSelection> stationsItems, StationsList stations);

        void showMessage(MessageHandler messages);

        void selectStation(StationSelection stationPlaying);

        StationSelection getSelectedItem();
    }

    private MessageHandler messages;
    private final TaskQueue dataSource;
    private final StationsServices stationsServices;
    private final StationListView stationsView;
    private final MyLocalStationService localStations;
    private ServiceStatusViewController errorPresenter;

    @Override
    public void onViewInflated(Object view) {
        bindView((HomeView) view);
    }

    public StationListController(
            Dependencies controllerDependencies,
            MessageHandler messages,
            StationListView stationsView
    ) {
        super(controllerDependencies);
        this.messages = messages;
        // The config provider is the TaskQueue that every station load runs on.
        this.dataSource = controllerDependencies.getConfigProvider();
        this.stationsServices = controllerDependencies.getModelServices().getStationsServices();
        this.stationsView = stationsView;
        // The message handler reaches the stations view in the constructor, before any view is
        // bound.
        stationsView.showMessage(this.messages);
        localStations = controllerDependencies.getMyLocalStationService();
        errorPresenter = new ServiceStatusViewController(controllerDependencies, messages);
    }

    public void bindView(HomeView homeView) {
        // Runs first so that hasView() is already true when loadStations shows the spinner.
        super.onViewInflated(homeView);

        // The load starts before the stations view is inflated with the same home view.
        loadStations();
        stationsView.onViewInflated(homeView);

        errorPresenter.bindView(homeView);

        homeView.setOnRetryClickerListener(new RetryListener() {
            @Override
            public void onRetry() {
                onRetryClicked();
            }
        });
        // A new FailedToLoadController is created and bound on every bindView and is not kept in a
        // field.
        new FailedToLoadController(messages).bindView(homeView.getFailedToLoadView());
    }

    private void onRetryClicked() {
        // The RetryMsg is sent before the new load starts.
        messages.handle(new RetryMsg());
        loadStations();
    }

    @Override
    public void onViewDestroyed() {
        // Base teardown runs first, then the stations view and the error presenter release the
        // view.
        super.onViewDestroyed();
        stationsView.onViewDestroyed();
        errorPresenter.onViewDestroyed();
    }

    private void loadStations() {

        // Each load calls showLoadingSpinner on the view before the request starts.
        if (hasView()) {
            ((HomeView) getView()).showLoadingSpinner();
        }

        stationsServices.createStationsTask(dataSource)
        .whenFinished(new ServiceTask.WhenFinished<StationsList>() {
            @Override
            public void whenFinished(StationsList stations) {
                showStations(stations);
            }
        })
        .doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                // hasView() is the task's condition, tying the load to a bound view.
                return hasView();
            }
        })
        .onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception e) {
                // showError does nothing if the view has gone.
                showError();
            }
        })
        .start();
    }

    private void showError() {
        if (hasView()) {
            ((HomeView)getView()).showFailedToLoad();
        }
    }

    private void showStations(StationsList stations) {
        // showStations is called on every result, before the items are handed to the stations
        // view.
        if (hasView()) {
            ((HomeView)getView()).showStations();
        }
        List<StationSelection> stationItems = buildStationItems(stations);
        // The entries go to stationsView even when no home view is bound.
        stationsView.showStationItems(stationItems, stations);
    }

    /**
     * Example: a list of national A, local L and regional R, with one local id pointing at L,
     * gives [A, R, L, local radio page]; a national or regional station that is also in the local
     * set appears twice.
     */
    private List<StationSelection> buildStationItems(StationsList stations) {
        List<StationSelection> items = new ArrayList<StationSelection>();

        addStationItems(items, filterNationalAndRegional(stations));
        addStationItems(items, lookupLocalStations(stations));
        // The local radio page entry is always last, so even an empty stations list yields one
        // entry.
        items.add(StationSelection.forLocalRadioPage());

        return items;
    }

    private void addStationItems(List<StationSelection> list, ArrayList<Station> stationArray) {
        for (Station station: stationArray) {
            // Each entry keeps only the station id.
            StationSelection item = StationSelection.forStation(station.getId());
            list.add(item);
        }
    }

    private ArrayList<Station> filterNationalAndRegional(StationsList allStations) {
        ArrayList<Station> nationalAndRegionalStations = new ArrayList<Station>();
        for (Station allStation : allStations) {
            if (isNationalOrRegional(allStation)) {
                nationalAndRegionalStations.add(allStation);
            }
        }
        return nationalAndRegionalStations;
    }

    private ArrayList<Station> lookupLocalStations(StationsList allStations) {
        // The result may hold fewer than getCount() stations because ids not found in the list are
        // skipped; order follows the service's index order.
        int localStationCount = localStations.getCount();
        ArrayList<Station> localStationArray = new ArrayList<Station>(localStationCount);
        for (int i = 0; i < localStationCount; i++) {
            try {
                StationId stationId = localStations.getStationId(i);
                Station localStation = allStations.getStation(stationId);
                localStationArray.add(localStation);
            } catch (StationsList.StationNotFoundException e) {
                // stations missing from the list are skipped
            }
        }
        return localStationArray;
    }

    private boolean isNationalOrRegional(Station station) {
        StationType stationType = station.getStationType();
        // Every other station type is left out of this group.
        return stationType == StationType.National || stationType == StationType.Regional;
    }

    public void selectStation(StationSelection station) {
        stationsView.selectStation(station);
    }

    public StationSelection getSelectedItem() {
        return stationsView.getSelectedItem();
    }

    public void reload() {
        // Shows the spinner again and starts a fresh load.
        loadStations();
    }

}
