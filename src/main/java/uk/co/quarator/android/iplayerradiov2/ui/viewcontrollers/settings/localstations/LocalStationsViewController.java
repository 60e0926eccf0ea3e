/*
 * Lists local stations, checking each one saved as the user's local station, and reports toggles
 * as StationToggleMessage. On bind it first loads the station list synchronously. If that throws a
 * BaseDataException, it shows a loading state and loads the list with a background task, and if
 * that task fails it shows an error whose retry runs the refresh again. The loaded list is
 * filtered to Local stations and cached, so later binds reuse it, and check positions map back to
 * that cached list by index.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.settings.localstations;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationType;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations.MyLocalStationService;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.e.settings.localstations.LocalStationsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;

public final class LocalStationsViewController extends BaseViewController {

    @Override
    public void onViewInflated(Object view) {
        bindView((LocalStationsView) view);
    }

    /**
     * Carries a station id string and whether the station is now checked as local.
     */
    public static class StationToggleMessage extends BaseMessage {

        private final String stationId;
        private final boolean local;

        public StationToggleMessage(String stationId, boolean isLocal) {

            this.stationId = stationId;
            this.local = isLocal;
        }

        public String getStationId() {
            return stationId;
        }

        public boolean isLocal() {
            return local;
        }
    }

    /**
     * Position indexes the cached filtered stations. This matches the row order because
     * showStations builds items in the same order. The new check state is sent as isLocal.
     */
    private final LocalStationsView.LocalStationCheckListener localStationCheckListener = new LocalStationsView.LocalStationCheckListener() {
        @Override
        public void onStationChecked(int position, boolean selected) {
            StationId id = stations.get(position).getId();
            dispatch(new StationToggleMessage(id.stringValue(), selected));
        }
    };

    /**
     * Retry runs the full refresh, which tries the synchronous load again before falling back to a
     * background task.
     */
    private final FailedToLoadView.RetryListener retryListener = new FailedToLoadView.RetryListener() {
        @Override
        public void onRetry() {
            refreshView();
        }
    };

	private final MessageHandler messageBus;
	private final StationsServices stationsServices;
	private final MyLocalStationService myLocalStationService;
	/**
	 * Holds Local-type stations only. It stays null until the first successful load, and
	 * hasStations uses that null to tell that a load is needed.
	 */
	private List<Station> stations;
    private final TaskQueue preferences;

	public LocalStationsViewController(Dependencies dependencies, MessageHandler messageBus) {
		this.messageBus = messageBus;
        stationsServices = dependencies.getModelServices().getStationsServices();
        myLocalStationService = dependencies.getMyLocalStationService();
        preferences = dependencies.getConfigProvider();
	}

	private void dispatch(BaseMessage message) {
		messageBus.handle(message);
	}

	public void bindView(LocalStationsView view) {
        super.onViewInflated(view);
        refreshView();
	}

    private void refreshView() {
        // Cached stations are shown straight away; otherwise a load starts.
        if (!hasStations()) {
            loadStations();
        } else {
            showStations();
        }
        ((LocalStationsView) getView()).setOnLocalStationCheckChangedListener(localStationCheckListener);
    }

    private void loadStations() {
        // A synchronous load is tried first; a BaseDataException sends control to the background
        // path through showError.
        try {
            fetchStationsOnUiThread();
        } catch (BaseDataException ignored) {
            showError();
        }
    }

    /**
     * Shows the loading state and starts the background fetch. The error view appears only through
     * showRetry, if that fetch fails.
     */
    private void showError() {
        ((LocalStationsView) getView()).showLoading();
        fetchStationsAsync();
    }

    private void fetchStationsOnUiThread() throws BaseDataException {
        onStationsLoaded(stationsServices.getStationsOnUiThread());
    }

    private void onStationsLoaded(StationsList stations) {
        // Replaces the cache with only the Local stations, then redraws the list.
        this.stations = filterLocal(stations);
        showStations();
    }

    private void fetchStationsAsync() {
        createStationsTask()
                .whenFinished(new ServiceTask.WhenFinished<StationsList>() {
                    @Override
                    public void whenFinished(StationsList o) {
                        onStationsLoaded(o);
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception e) {
                        showRetry();
                    }
                })
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        // The task's doWhile condition is that a view is still bound.
                        return hasView();
                    }
                })
                .start();
    }

    private ServiceTask<StationsList> createStationsTask() {
        return stationsServices.createStationsTask(preferences);
    }

    private void showRetry() {
        // Skipped when no view is bound, since the failure can arrive after the screen is gone.
        if (hasView()) {
            ((LocalStationsView) getView()).showError();
            ((LocalStationsView) getView()).setOnRetryClickerListener(retryListener);
        }
    }

    private static ArrayList<Station> filterLocal(StationsList stations) {
        ArrayList<Station> localStations = new ArrayList<Station>();
        for (Station station : stations) {
            // Only StationType.Local passes. For example, 3 stations of which 1 is Local give a
            // list of 1.
            if (station.getStationType() == StationType.Local) {
                localStations.add(station);
            }
        }
        return localStations;
    }

    private boolean hasStations() {
        return stations != null;
    }

    private void showStations() {
        final List<StationId> savedIds = getSavedStationIds();
        ArrayList<LocalStationsView.LocalStationItem> items = new ArrayList<LocalStationsView.LocalStationItem>(stations.size());
        for (Station station : stations) {
            LocalStationsView.LocalStationItem item = new LocalStationsView.LocalStationItem();
            item.stationName = station.getShortTitle();
            // A station is checked when its id appears in the saved ids, which relies on StationId
            // equality in contains.
            item.isLocal = savedIds.contains(station.getId());
            items.add(item);
        }
        ((LocalStationsView) getView()).setStationItems(items);
    }

    private List<StationId> getSavedStationIds() {
        // Copies the saved ids by index, from 0 to getCount() minus 1. A count of 0 gives an empty
        // list, so no station is checked.
        int count = myLocalStationService.getCount();
        ArrayList<StationId> list = new ArrayList<StationId>(count);
        for (int i = 0; i < count; i++) {
            list.add(myLocalStationService.getStationId(i));
        }
        return list;
    }

    public void setCloseListener(LocalStationsView.LocalStationCloseListener listener) {
        // Ignored when no view is bound.
        if (hasView()) ((LocalStationsView) getView()).setOnCloseListener(listener);
    }

}
