/*
 * Fills a station picker with station short titles and turns a picked position into a
 * StationNameMessage2 on the message bus. Binding loads the list only when none is held. The load
 * first asks the stations service for an immediate result; when that throws, it shows the loading
 * state and fetches in the background, and shows an empty list if that fetch fails. The failure
 * view's retry runs the same load again, and its downloads option posts DownloadsSelectedMsg.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationNameMessage2;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.StationPickerView;

public final class StationListController extends BaseViewController {
    private static final String TAG = "a";

    private final MessageHandler messageBus;
    private final StationsServices stationsServices;
    private final TaskQueue taskContext;
    /**
     * Null until a load succeeds; hasStations() uses that to choose between loading and
     * redisplaying. Its order matches the titles shown, so a picked position indexes it directly.
     */
    private List<Station> stations;
    private final StationPickerView.StationSelectedListener stationSelectedListener = new StationPickerView.StationSelectedListener() {
        @Override
        public void onStationSelected(int position) {
            onStationClicked(position);
        }
    };

    public StationListController(Dependencies dependencies, MessageHandler messageBus) {
        this.messageBus = messageBus;
        this.stationsServices = dependencies.getModelServices().getStationsServices();
        this.taskContext = dependencies.getConfigProvider();
    }

    @Override
    public void onViewInflated(Object view) {
        bindView((StationPickerView) view);
    }

    /**
     * super.onViewInflated must run first, because showing the stations reads the view through
     * getView().
     */
    public void bindView(StationPickerView view) {
        super.onViewInflated(view);
        if (!hasStations()) {
            loadStations();
        } else {
            showStations();
        }
        view.setOnStationSelectedListener(stationSelectedListener);
        // Reattached on each bind so the failure listener belongs to the view just bound.
        attachFailureListener();
    }

    private void attachFailureListener() {
        ((StationPickerView) getView()).setOnFailureOnwardJourneyClickListener(new FailedToLoadViewImpl.FailedToLoadListener() {
            @Override
            public void onRetry() {
                loadStations();
            }

            @Override
            public void onGoToDownloads() {
                messageBus.handle(new DownloadsSelectedMsg());
            }
        });
    }

    /**
     * Only hides the downloads option on the picker; it does not fetch the stations again.
     */
    public void reload() {
        if (hasView()) {
            ((StationPickerView) getView()).hideGoToDownloads();
        }
    }

    /**
     * An immediate result is shown synchronously. A BaseDataException means none is available yet
     * and switches to the background path.
     */
    private void loadStations() {
        try {
            loadStationsOnUiThread();
        } catch (BaseDataException e) {
            showLoadError();
        }
    }

    /**
     * The view shows its spinner while the background fetch runs; onStationsLoaded then fills it again.
     */
    private void showLoadError() {
        ((StationPickerView) getView()).showLoading();
        fetchStationsAsync();
    }

    private void loadStationsOnUiThread() throws BaseDataException {
        StationsList stationsList = stationsServices.getStationsOnUiThread();
        onStationsLoaded(stationsList);
    }

    private void onStationsLoaded(StationsList s) {
        this.stations = s.getStations();
        showStations();
    }

    private void fetchStationsAsync() {
        ServiceTask<StationsList> task = createStationsTask();
        task.whenFinished(new ServiceTask.WhenFinished<StationsList>() {
            @Override
            public void whenFinished(StationsList stationsList) {
                onStationsLoaded(stationsList);
            }
        });

        // A failed background fetch shows an empty list; stations stays null, so the next bind or
        // retry loads again.
        task.onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception exception) {
                showEmptyStations();
            }
        });
        // Ties the fetch to hasView(), since onStationsLoaded writes to the view through
        // getView().
        task.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return hasView();
            }
        });
        task.start();
    }

    private ServiceTask<StationsList> createStationsTask() {
        return stationsServices.createStationsTask(taskContext);
    }

    private void showEmptyStations() {
        if (hasView()) {
            ((StationPickerView) getView()).setStations(new String[] { });
        }
    }

    private boolean hasStations() {
        return stations != null;
    }

    private void showStations() {
        ((StationPickerView) getView()).setStations(stationTitles());
    }

    /**
     * Builds titles in list order, so with three stations the title at position 2 belongs to
     * stations.get(2).
     */
    private String[] stationTitles() {
        String[] titles = new String[stations.size()];
        int index = 0;
        for (Station station: stations) {
            titles[index++] = station.getShortTitle();
        }
        return titles;
    }

    /**
     * index comes from the picker and has to fall within the current stations list.
     */
    private void onStationClicked(int index) {
        Station station = stations.get(index);
        messageBus.handle(new StationNameMessage2(station.getId(), station.getShortTitle()));
    }
}
