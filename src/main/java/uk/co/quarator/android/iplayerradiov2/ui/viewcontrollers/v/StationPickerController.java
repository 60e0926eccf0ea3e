/*
 * Drives the schedule's station picker: it loads the station list through a task, reduces it to
 * non-local stations followed by the user's chosen local stations, picks the selected station and
 * informs both the listener and the view. The selection comes from the in-memory selection first,
 * then the saved setting, then the first station in the list. Each picker row that is about to
 * appear gets a new StationImageController bound to it. A list already held (for example after
 * restoreState) is shown without reloading, and getState and restoreState carry the list and
 * selection across rebinding.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.v;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationType;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations.MyLocalStationService;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.e.schedule.ScheduleController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.schedule.ScheduleStationPickerView;

public final class StationPickerController extends BaseViewController {

    private StationsList	stations;

    private StationId			selectedStationId;

    private final StationsServices stationsServices;

    /**
     * No-op default so notifications sent before setStationChangedListener need no null check.
     */
    private OnStationChangedListener stationChangedListener = new OnStationChangedListener() {
        @Override
        public void onStationChanged(Station station) {
        }
    };

    /**
     * Also a no-op default until setFailedListener replaces it.
     */
    private OnFailedListener		failedListener				= new OnFailedListener() {

                                                           @Override
                                                           public void onFailed() {
                                                               // this is an empty block
                                                           }
                                                       };

    /**
     * The same queue is given to the station list task and to every row's image tasks.
     */
    private final TaskQueue				stationsRequestContext;

    private Dependencies		parentController;

    private MyLocalStationService myLocalStations;

    public StationPickerController(Dependencies controllerConfig) {
        selectedStationId = null;
        this.parentController = controllerConfig;
        stationsServices = controllerConfig.getModelServices().getStationsServices();
        stationsRequestContext = controllerConfig.getConfigProvider();
        myLocalStations = controllerConfig.getMyLocalStationService();
    }

    @Override
    public void onViewInflated(Object view) {
        bindView((ScheduleStationPickerView) view);
    }

    public void bindView(final ScheduleStationPickerView scheduleStationPickerView) {
        super.onViewInflated(scheduleStationPickerView);

        scheduleStationPickerView.setViewWillAppearListener(new ItemEventListener<ScheduleController>() {

            @Override
            public void onItemEvent(ScheduleController view, int position) {
                // position indexes the filtered list held in stations, the same list whose count
                // showStations gave to the view.
                StationId stationId = stations.getStation(position).getId();

                Object data = view.getData();

                // Row views can be reused, so an image controller stored as the view's data is
                // told its view is gone before a new one is made.
                if (data != null && data instanceof StationImageController) {
                    ((StationImageController) data).onViewDestroyed();
                }

                StationImageController stationImageController = new StationImageController(stationsServices, stationsRequestContext);
                // The id is set while the new controller has no view, so setStationId skips
                // loading and the following bindView loads exactly once.
                stationImageController.setStationId(stationId.stringValue());
                stationImageController.setShortTitle(stations.getStation(position).getShortTitle());
                stationImageController.bindView(view);
            }
        });

        scheduleStationPickerView.setScheduleStationSelectedListener(new ScheduleStationPickerView.StationSelectedListener() {

            @Override
            public void onStationSelected(int stationIndex) {
                Station station = stations.getStation(stationIndex);
                // Stored so a later showStations, after a reload or rebind, keeps this station
                // instead of the saved setting.
                selectedStationId = station.getId();
                stationChangedListener.onStationChanged(station);

                if (hasView()) {
                    ((ScheduleStationPickerView) getView()).setSelectedStation(stationIndex);
                }
            }
        });

        // After restoreState the list is already present and is shown straight away; only a
        // missing list starts a load task.
        if (stations == null) {
            loadStations();
        } else {
            showStations(stations);
        }
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
    }

    public void setStationChangedListener(OnStationChangedListener listener) {
        stationChangedListener = listener;
    }

    public void setFailedListener(OnFailedListener listener) {
        failedListener = listener;
    }

    private void loadStations() {
        ServiceTask<StationsList> stationRequest = stationsServices.createStationsTask(stationsRequestContext);
        stationRequest.whenFinished(new ServiceTask.WhenFinished() {
            @SuppressWarnings("unchecked")
            @Override
            public void whenFinished(Object stations) {
                onStationsLoaded((StationsList) stations);
            }

            public void onStationsLoaded(StationsList stations) {
                showStations(stations);
            }
        });

        // The condition passed to doWhile is hasView, so the task is tied to this controller still
        // having a view.
        stationRequest.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return hasView();
            }
        });

        stationRequest.onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception e) {
                // Lets the owner show an error; reloadStations is the retry path.
                failedListener.onFailed();
            }
        });

        stationRequest.start();
    }

    private void showStations(StationsList stations) {
        // The filtered list must replace the field before resolving, because validStationId and
        // the later position lookups read this.stations.
        this.stations = filterStations(stations);
        selectedStationId = resolveSelectedStationId();
        // If the resolved id is not in the list, the exception is swallowed and no station-changed
        // notification is sent.
        try {
            Station station = this.stations.getStation(selectedStationId);
            stationChangedListener.onStationChanged(station);
        } catch (StationsList.StationNotFoundException e) {
        }

        // If we have a view, set it's selected station to match the found
        // station.
        if (hasView()) {
            ((ScheduleStationPickerView) getView()).setSelectedStation(indexOfStation(this.stations, selectedStationId));
            ((ScheduleStationPickerView) getView()).setStationListCount(this.stations.getStationCount());
        }
    }

    /**
     * Linear scan by id: with stations A, B, C and id C it returns 2, and an absent id gives 0,
     * matching validStationId's fallback to the first station.
     */
    private static int indexOfStation(StationsList stationsList, StationId stationId) {
        Iterator<Station> iterator = stationsList.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            if (iterator.next().getId().equals(stationId)) {
                return i;
            }
            ++i;
        }
        return 0;
    }

    /**
     * Keeps non-local stations in list order, then appends locals in the order myLocalStations
     * gives them; with X (national), L1, L2 in the list and saved locals L2, L1, the result is X,
     * L2, L1. Locals that are not saved are dropped, and saved ids missing from the list are
     * skipped.
     */
    private StationsList filterStations(StationsList stationsList) {
        List<Station> filteredStations = new ArrayList<Station>();
        Iterator<Station> iterator = stationsList.iterator();
        while (iterator.hasNext()) {
            Station station = iterator.next();
            if (station.getStationType() != StationType.Local) {
                filteredStations.add(station);
            }
        }

        int numLocals = myLocalStations.getCount();
        for (int i = 0; i < numLocals; i++) {
            try {
                Station localStation = stationsList.getStation(myLocalStations.getStationId(i));
                filteredStations.add(localStation);
            } catch (StationsList.StationNotFoundException e) {

            }
        }

        return new StationsList(filteredStations);
    }

    private StationId resolveSelectedStationId() {
        // A selection made or restored in memory wins; the saved setting is used only when there
        // is none.
        StationId candidateSelection = selectedStationId == null ? lastSelectedStationId() : selectedStationId;
        return validStationId(candidateSelection);
    }

    /**
     * Returns the candidate's entry from this.stations if the lookup succeeds, otherwise the id of
     * the first station.
     */
    private StationId validStationId(StationId candidateSelection) {
        StationId returnVal;
        try {
            returnVal = this.stations.getStation(candidateSelection).getId();
        } catch (StationsList.StationNotFoundException e) {
            returnVal = this.stations.getStation(0).getId();
        }
        return returnVal;
    }

    private StationId lastSelectedStationId() {
        // The saved selection is ignored when absent, when it refers to the local radio page, or
        // when its id is empty; the null result makes validStationId fall back.
        StationSelection stationSelection = parentController.getSettings().getSelectedStation();
        return stationSelection == null || stationSelection.isLocalRadioPage()
                || stationSelection.getStationId().isEmpty() ? null : stationSelection.getStationId();
    }

    /**
     * Starts a new load whether or not a list is already held; used as the retry action.
     */
    public void reloadStations() {
        loadStations();
    }

    @Override
    public Object getState() {
        // PickerState takes the list and selected id references as they are at this call.
        return new PickerState(this);
    }

    @Override
    public void restoreState(Object state) {
        // A null state leaves the current fields unchanged.
        if (state != null) {
            PickerState pickerState = (PickerState) state;
            stations = pickerState.stations;
            selectedStationId = pickerState.selectedStationId;
        }
    }

    /**
     * Holds state for the StationPickerController.
     * 
     */
    private static class PickerState {

        StationsList	stations;

        StationId			selectedStationId;

        public PickerState(StationPickerController stationPickerController) {
            super();
            stations = stationPickerController.stations;
            selectedStationId = stationPickerController.selectedStationId;
        }
    }

    public static abstract interface OnStationChangedListener {

        public abstract void onStationChanged(Station station);
    }

    public static abstract interface OnFailedListener {

        public abstract void onFailed();
    }
}
